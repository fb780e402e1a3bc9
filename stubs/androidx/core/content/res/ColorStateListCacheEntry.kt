// Stand-in for ColorStateListCacheEntry of AndroidX core: a cached color state list with the configuration and theme it was made for.
package androidx.core.content.res

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources

class ColorStateListCacheEntry(val value: ColorStateList, configuration: Configuration, theme: Resources.Theme?) {
    val configuration = Configuration(configuration)
    val themeHash: Int = theme?.hashCode() ?: 0
}
