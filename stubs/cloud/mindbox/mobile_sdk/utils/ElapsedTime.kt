// Stand-in for the push SDK's utilities' timer: time passed since a named start, as log text.
package cloud.mindbox.mobile_sdk.utils

import android.os.Process
import android.os.SystemClock

object ElapsedTime {
    /** The time since the process started, which is when the SDK is set up; "" when unknown. */
    fun since(tag: String): Any {
        val start = Process.getStartUptimeMillis()
        return if (start <= 0) "" else "${SystemClock.uptimeMillis() - start} ms"
    }
}
