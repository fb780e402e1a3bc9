// Stand-in for k of AndroidX core: a cached color state list with the configuration and theme it was made for.
package j0

import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources

class k(val a: ColorStateList, b: Configuration, theme: Resources.Theme?) {
    val b = Configuration(b)
    val c: Int = theme?.hashCode() ?: 0
}
