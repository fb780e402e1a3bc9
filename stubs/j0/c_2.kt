// Stand-in for c_2 of AndroidX core: inflates a color state list from XML.
package j0

import android.content.res.ColorStateList
import android.content.res.Resources
import android.content.res.XmlResourceParser

object c_2 {
    fun a(resources: Resources, parser: XmlResourceParser, theme: Resources.Theme?): ColorStateList =
        ColorStateList.createFromXml(resources, parser, theme)
}
