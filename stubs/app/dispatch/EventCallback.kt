// Stand-in for a media player's analytics event, by kind; kind 9 is "player released".
package app.dispatch

class EventCallback(val kind: Int) {
    fun apply(listener: EventCollector.Listener, time: Any?) {
        if (kind == 9) listener.onPlayerReleased(time)
    }
}
