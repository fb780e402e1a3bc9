// Stand-in for n_2 of AndroidX core: the color state list cache and its lock.
package j0

import android.util.SparseArray
import android.util.TypedValue
import java.util.WeakHashMap

object n_2 {
    val a = ThreadLocal<TypedValue>()
    val b: MutableMap<l_2, SparseArray<k>> = WeakHashMap()
    val c = Any()
}
