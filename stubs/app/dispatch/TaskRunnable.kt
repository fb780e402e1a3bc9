// Stand-in for a task by kind of an outside library; what kind 23 does on its target is not in the app's code.
package app.dispatch

class TaskRunnable(val target: Any?, val kind: Int) : Runnable {
    override fun run() {}
}
