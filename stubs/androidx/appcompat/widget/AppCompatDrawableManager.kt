// Stand-in for AppCompatDrawableManager of the AppCompat library: the drawable manager.
package androidx.appcompat.widget

import android.content.Context
import android.graphics.drawable.Drawable

class AppCompatDrawableManager private constructor() {
    fun getDrawable(context: Context, id: Int): Drawable? = context.getDrawable(id)

    companion object {
        private val instance = AppCompatDrawableManager()

        fun get(): AppCompatDrawableManager = instance
    }
}
