// Stand-in for a runnable by kind of an outside library, as the activity recreation uses it: kind 9 hands the token
// (b) to the callbacks (a); kind 10 unregisters the callbacks (b) from the application (a).
package com.android.volley

import android.app.Application
import compat.RecreationCallbacks

class c_2(val a: Any?, val b: Any?, val kind: Int, val d: Boolean) : Runnable {
    override fun run() {
        when (kind) {
            9 -> (a as RecreationCallbacks).token = b
            10 -> (a as Application).unregisterActivityLifecycleCallbacks(b as RecreationCallbacks)
        }
    }
}
