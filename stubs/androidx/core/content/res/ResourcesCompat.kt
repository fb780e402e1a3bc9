// Stand-in for ResourcesCompat of AndroidX core: the color state list cache and its lock.
package androidx.core.content.res

import android.util.SparseArray
import android.util.TypedValue
import java.util.WeakHashMap

object ResourcesCompat {
    val tempTypedValue = ThreadLocal<TypedValue>()
    val colorStateCaches: MutableMap<ColorStateListCacheKey, SparseArray<ColorStateListCacheEntry>> = WeakHashMap()
    val colorStateCacheLock = Any()
}
