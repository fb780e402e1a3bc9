// Stand-in for WorkManager's logger: writes to android.util.Log from minimumLevel up.
package work

import android.util.Log

class WorkLogger(val minimumLevel: Int) {
    fun debug(tag: String, message: String) {
        if (minimumLevel <= Log.DEBUG) Log.d(tag, message)
    }

    fun error(tag: String, message: String) {
        if (minimumLevel <= Log.ERROR) Log.e(tag, message)
    }

    companion object {
        private val instance = WorkLogger(Log.INFO)

        @JvmStatic
        fun get(): WorkLogger = instance
    }
}
