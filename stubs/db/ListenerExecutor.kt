// Stand-in for WorkManager's small executors by kind; kind 6, the one used, runs each task at once on the caller's
// thread.
package db

import java.util.concurrent.Executor

class ListenerExecutor(val kind: Int) : Executor {
    override fun execute(command: Runnable) = command.run()
}
