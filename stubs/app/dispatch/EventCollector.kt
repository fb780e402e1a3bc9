// Stand-in for a media player's analytics collector: sends each event to its registered listeners.
package app.dispatch

import android.os.SystemClock
import java.util.concurrent.CopyOnWriteArraySet

class EventCollector {
    interface Listener {
        /** The player was released at [time]. */
        fun onPlayerReleased(time: Any?)
    }

    class Listeners : CopyOnWriteArraySet<Listener>() {
        fun release() = clear()
    }

    val listeners = Listeners()

    fun currentEventTime(): Any? = SystemClock.elapsedRealtime()

    /** [flag] marks the event's kind for the analytics side; each listener gets the event through [event]. */
    fun sendEvent(time: Any?, flag: Int, event: EventCallback) {
        for (l in listeners) event.apply(l, time)
    }
}
