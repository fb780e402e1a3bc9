// Stand-in for AndroidX's process lifecycle owner: counters of started and resumed activities, whether pause and stop
// were sent, and its lifecycle registry.
package androidx.lifecycle

import java.util.concurrent.CopyOnWriteArrayList

class ProcessLifecycleOwner {
    class Registry {
        val observers = CopyOnWriteArrayList<(Lifecycle.Event) -> Unit>()

        /** Tells the observers of [event]. */
        fun handleLifecycleEvent(event: Lifecycle.Event) {
            for (o in observers) o(event)
        }
    }

    @JvmField var startedCounter = 0
    @JvmField var resumedCounter = 0
    @JvmField var pauseSent = false
    @JvmField var stopSent = false
    @JvmField val registry = Registry()
}
