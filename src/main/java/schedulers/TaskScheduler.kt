package schedulers

import java.util.concurrent.Executor

/** Runs enqueued tasks on [executor] in the order given. */
class TaskScheduler(private val executor: Executor) {
    fun enqueue(task: Runnable) = executor.execute(task)
}
