// Stand-in for n2_2 of the AppCompat library: the drawable manager.
package o

import android.content.Context
import android.graphics.drawable.Drawable

class n2_2 private constructor() {
    fun c(context: Context, id: Int): Drawable? = context.getDrawable(id)

    companion object {
        private val instance = n2_2()

        fun b(): n2_2 = instance
    }
}
