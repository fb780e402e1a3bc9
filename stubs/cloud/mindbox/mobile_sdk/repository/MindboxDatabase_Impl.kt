// Stand-in for the push SDK's database: the events table held in memory, with a change signal
// per table for the observers of table flows.
package cloud.mindbox.mobile_sdk.repository

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong

class MindboxDatabase_Impl {
    private val observers = CopyOnWriteArrayList<(Set<String>) -> Unit>()
    private val events = EventsDao()

    fun eventsDao(): EventsDao = events

    fun addObserver(observer: (Set<String>) -> Unit) = observers.add(observer)

    fun removeObserver(observer: (Set<String>) -> Unit) = observers.remove(observer)

    /**
     * Observers run at once on the writing thread, while Room's invalidation tracker tells them
     * later, once the write is over.
     */
    private fun changed(table: String) = observers.forEach { it(setOf(table)) }

    data class Event(val id: Long, val type: String, val body: String)

    inner class EventsDao {
        private val rows = CopyOnWriteArrayList<Event>()
        private val ids = AtomicLong()

        fun insert(type: String, body: String) {
            rows.add(Event(ids.incrementAndGet(), type, body))
            changed(EVENTS)
        }

        fun getAll(): List<Event> = rows.toList()

        fun delete(event: Event) {
            if (rows.removeIf { it.id == event.id }) changed(EVENTS)
        }

        fun deleteAllEvents() {
            rows.clear()
            changed(EVENTS)
        }
    }

    companion object {
        const val EVENTS = "mb_events"
    }
}
