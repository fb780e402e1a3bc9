// Stand-in for the dynamite loader thread of the Google Play services library, idle until interrupted.
package com.google.android.gms.dynamite

class DynamiteLoaderThread(group: ThreadGroup, name: String) : Thread(group, name) {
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
