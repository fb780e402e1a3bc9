package app.inapp.presentation

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import app.flow.ClickHandler
import app.inapp.model.InAppTypeWrapper
import app.inapp.model.WindowInApp
import com.belnefen.android.R
import inapp.InAppController
import inapp.InAppMessageView

/**
 * An in-app on screen, over the activity's content, that a click closes: a window is a panel over
 * the content's middle, a banner a strip along its top, each in its own colour.
 */
class InAppView(activity: Activity, private val wrapper: InAppTypeWrapper, controller: InAppController) {
    private val view = InAppMessageView(activity)

    init {
        val window = wrapper.inAppType is WindowInApp
        val dp = activity.resources.displayMetrics.density
        view.setBackgroundResource(if (window) R.drawable.inapp_window else R.drawable.inapp_banner)
        view.setOnClickListener(ClickHandler(view, controller, 2))
        val params = if (window) {
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (200 * dp).toInt(), Gravity.CENTER)
                .apply { setMargins((32 * dp).toInt(), 0, (32 * dp).toInt(), 0) }
        } else {
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (64 * dp).toInt(), Gravity.TOP)
        }
        activity.addContentView(view, params)
    }

    fun isActive(): Boolean = view.parent != null

    fun currentWrapper(): InAppTypeWrapper = wrapper

    fun remove() {
        (view.parent as? ViewGroup)?.removeView(view)
    }
}
