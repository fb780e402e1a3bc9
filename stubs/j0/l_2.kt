// Stand-in for l_2 of AndroidX core: the color state list cache key, equal for the same resources and theme.
package j0

import android.content.res.Resources

data class l_2(val a: Resources, val b: Resources.Theme?)
