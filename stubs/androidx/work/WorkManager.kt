// Stand-in for AndroidX WorkManager: an in-memory register of work by tag and of work specs, the constraint states
// that trackers report, and one background thread for its tasks; nothing is scheduled.
package androidx.work

import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.MutableStateFlow

class WorkManager private constructor() {
    /** Tags of work that is registered and not cancelled. */
    val tags: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    val database = Database()
    val trackers = Trackers()
    val taskExecutor = TaskExecutor()

    fun cancelAllWorkByTag(tag: String) {
        tags.remove(tag)
    }

    class Database {
        private val workSpecs = WorkSpecDao()

        fun workSpecDao(): WorkSpecDao = workSpecs
    }

    class WorkSpecDao {
        private val specs = ConcurrentHashMap<String, WorkSpec>()

        fun getWorkSpec(id: String): WorkSpec? = specs[id]

        fun insertWorkSpec(spec: WorkSpec) {
            specs[spec.id] = spec
        }
    }

    /** Names of the constraints that hold now, as the device trackers report them. */
    class Trackers {
        val satisfied = MutableStateFlow<Set<String>>(emptySet())
    }

    /** Runs WorkManager's background tasks in order on one daemon thread. */
    class TaskExecutor {
        val dispatcher: CoroutineDispatcher =
            Executors.newSingleThreadExecutor { Thread(it, "WorkManager-task").apply { isDaemon = true } }.asCoroutineDispatcher()
    }

    companion object {
        private val instance = WorkManager()

        @JvmStatic
        fun getInstance(context: Context): WorkManager = instance
    }
}
