// Stand-in for WorkManager's delayed task. Kind 7: the time limit of the token's work ran out, so the work is
// stopped through the wrapper's directory, which holds the stopper ((WorkToken) -> Unit) in the timer role.
package app.tasks

import app.diskcache.DiskCacheWrapper
import app.tokens.WorkToken

class DelayedTask(private val wrapper: DiskCacheWrapper, private val kind: Int, private val token: WorkToken) : Runnable {
    override fun run() {
        if (kind == 7) {
            @Suppress("UNCHECKED_CAST")
            (wrapper.directory as (WorkToken) -> Unit)(token)
        }
    }
}
