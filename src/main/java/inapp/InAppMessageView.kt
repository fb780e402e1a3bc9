package inapp

import android.content.Context
import android.widget.FrameLayout

/** The view of an in-app message. */
open class InAppMessageView(context: Context) : FrameLayout(context)
