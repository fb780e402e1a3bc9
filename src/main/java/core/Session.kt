package core

import android.os.Handler

/** A session whose [manager] posts its work on the manager's executor. */
class Session(@JvmField val manager: Manager) {
    class Manager(@JvmField val executor: Handler)
}
