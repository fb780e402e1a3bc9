// Stand-in for AndroidX's process lifecycle owner: counters of started (a) and resumed (b) activities, whether pause
// (c) and stop (d) were sent, and its lifecycle registry (f).
package androidx.lifecycle

import java.util.concurrent.CopyOnWriteArrayList

class g0_2 {
    class Registry {
        val observers = CopyOnWriteArrayList<(l_2) -> Unit>()

        /** Tells the observers of [event]. */
        fun e(event: l_2) {
            for (o in observers) o(event)
        }
    }

    @JvmField var a = 0
    @JvmField var b = 0
    @JvmField var c = false
    @JvmField var d = false
    @JvmField val f = Registry()
}
