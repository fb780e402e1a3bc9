// Stand-in for j_2 of AndroidX core: the framework's color state list lookup.
package j0

import android.content.res.ColorStateList
import android.content.res.Resources

object j_2 {
    fun b(resources: Resources, id: Int, theme: Resources.Theme?): ColorStateList? = resources.getColorStateList(id, theme)
}
