// Stand-in for ColorStateListInflaterCompat of AndroidX core: inflates a color state list from XML.
package androidx.core.content.res

import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.XmlResourceParser

object ColorStateListInflaterCompat {
    fun createFromXml(resources: Resources, parser: XmlResourceParser, theme: Resources.Theme?): ColorStateList =
        ColorStateList.createFromXml(resources, parser, theme)
}
