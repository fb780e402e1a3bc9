// Stand-in for AndroidX WorkManager: an in-memory register of work by tag; nothing is scheduled.
package androidx.work

import android.content.Context

class WorkManager private constructor() {
    /** Tags of work that is registered and not cancelled. */
    val tags: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    fun cancelAllWorkByTag(tag: String) {
        tags.remove(tag)
    }

    companion object {
        private val instance = WorkManager()

        @JvmStatic
        fun getInstance(context: Context): WorkManager = instance
    }
}
