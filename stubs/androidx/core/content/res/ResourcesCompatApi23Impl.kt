// Stand-in for ResourcesCompat.Api23Impl of AndroidX core: the framework's color state list lookup.
package androidx.core.content.res

import android.content.res.ColorStateList
import android.content.res.Resources

object ResourcesCompatApi23Impl {
    fun getColorStateList(resources: Resources, id: Int, theme: Resources.Theme?): ColorStateList? = resources.getColorStateList(id, theme)
}
