// Stand-in for k of the Google Play services library: the dynamite loader thread, idle until interrupted.
package aj

class k(group: ThreadGroup, name: String) : Thread(group, name) {
    init {
        isDaemon = true
    }

    override fun run() {
        try {
            sleep(Long.MAX_VALUE)
        } catch (_: InterruptedException) {
        }
    }
}
