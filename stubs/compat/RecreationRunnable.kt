// Stand-in for a runnable by kind of the support library's activity recreation: kind 9 hands the token (argument) to
// the callbacks (target); kind 10 unregisters the callbacks (argument) from the application (target).
package compat

import android.app.Application

class RecreationRunnable(val target: Any?, val argument: Any?, val kind: Int, val flag: Boolean) : Runnable {
    override fun run() {
        when (kind) {
            9 -> (target as RecreationCallbacks).token = argument
            10 -> (target as Application).unregisterActivityLifecycleCallbacks(argument as RecreationCallbacks)
        }
    }
}
