/*
 * A single-method interface, so a Kotlin lambda can serve as a view's click handler.
 */
package inapp

import android.view.View

fun interface ClickCallback {
    fun onClick(view: View)
}
