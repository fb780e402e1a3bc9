// Stand-in for AndroidX's process lifecycle owner: counters of started (a) and resumed (b) activities, whether pause
// (c) and stop (d) were sent, and its lifecycle registry (f).
package androidx.lifecycle

import java.util.concurrent.CopyOnWriteArrayList

class g0_2 {
    enum class State { CREATED, STARTED, RESUMED }

    class Registry {
        var state = State.RESUMED
            private set
        val observers = CopyOnWriteArrayList<(l_2) -> Unit>()

        /** Moves the state for [event] and tells the observers. */
        fun e(event: l_2) {
            state = if (event == l_2.ON_PAUSE) State.STARTED else State.CREATED
            for (o in observers) o(event)
        }
    }

    @JvmField var a = 0
    @JvmField var b = 0
    @JvmField var c = false
    @JvmField var d = false
    @JvmField val f = Registry()
}
