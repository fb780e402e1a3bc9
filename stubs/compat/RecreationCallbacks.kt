// Stand-in for the support library's lifecycle callbacks watching an activity during its recreation; it keeps the
// activity and the token it is handed.
package compat

import android.app.Activity
import android.app.Application
import android.os.Bundle

class RecreationCallbacks(val activity: Activity) : Application.ActivityLifecycleCallbacks {
    @Volatile var token: Any? = null

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
