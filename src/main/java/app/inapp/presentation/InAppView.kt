package app.inapp.presentation

import android.app.Activity
import android.view.ViewGroup
import app.flow.ClickHandler
import app.inapp.model.InAppTypeWrapper
import inapp.InAppController
import inapp.InAppMessageView

/** An in-app on screen: a view over the activity's content that a click closes. */
class InAppView(activity: Activity, private val wrapper: InAppTypeWrapper, controller: InAppController) {
    private val view = InAppMessageView(activity)

    init {
        view.setOnClickListener(ClickHandler(view, controller, 2))
        activity.addContentView(
            view,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
        )
    }

    fun isActive(): Boolean = view.parent != null

    fun currentWrapper(): InAppTypeWrapper = wrapper

    fun remove() {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
