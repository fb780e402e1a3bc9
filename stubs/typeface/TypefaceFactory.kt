// Stand-in for the support library's typeface factory: builds a typeface from font-provider results.
package typeface

import android.content.Context
import android.graphics.Typeface
import android.provider.FontsContract

object TypefaceFactory {
    class Impl {
        fun createFromFontInfo(context: Context, fonts: Array<FontsContract.FontInfo>, style: Int): Typeface? =
            FontsContract.buildTypeface(context, null, fonts)
    }

    val impl = Impl()
}
