/*
 * Routes a click to one of three actions chosen by the integer kind, casting the stored view and
 * target to the types that action needs. Kind 0 forwards the click to a callback, kind 1 reports
 * the in-app result to a dismiss listener before dismissing, and every other kind only dismisses
 * the controller.
 */
package app.flow

import android.view.View

import inapp.ClickCallback

import inapp.InAppController

import inapp.InAppMessageView

import inapp.ResultController

import logging.logDebug

import model.InAppData

/**
 * Click listener whose behaviour is chosen by [kind].
 */
class ClickHandler(private val view: View, private val target: Any, private val kind: Int) : View.OnClickListener {

    /**
     * Handles the button clicking.
     *
     * @param view the clicking view
     */
    override fun onClick(view: View) {

        // If kind does not match the target's actual type, the cast throws ClassCastException when
        // the click happens.
        when (kind) {
            0 -> {
                // single click: detach the listener before delegating
                val callback = target as ClickCallback
                // Clearing the listener first means later clicks on this view no longer reach the
                // callback.
                this.view.setOnClickListener(null)
                callback.onClick(view)
            }

            1 -> {
                val messageView = this.view as InAppMessageView
                val resultController = target as ResultController
                messageView.logDebug("In-app dismissed by close click")
                // The listener receives the result before dismiss() runs.
                resultController.dismissListener.onDismissed((resultController.resultBody.data as InAppData).result)
                resultController.dismiss()
            }

            else -> {
                val messageView = this.view as InAppMessageView
                val controller = target as InAppController
                messageView.logDebug("In-app dismissed by close click")
                controller.dismiss()
            }
        }
    }
}
