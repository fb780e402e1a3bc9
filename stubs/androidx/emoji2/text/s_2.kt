// Stand-in for emoji2's font-request metadata loader: fetches the emoji font through [fetcher] and reports to [h].
package androidx.emoji2.text

import android.content.Context
import android.provider.FontsContract
import messaging.DataHolder

class s_2(@JvmField val a: Context, private val fetcher: (Context) -> FontsContract.FontInfo) {
    interface Callback {
        fun onLoaded(metadata: DataHolder?)

        fun onFailed(t: Throwable)
    }

    /** Lock for [h]. */
    @JvmField val d = Any()

    @JvmField var h: Callback? = null

    fun c(): FontsContract.FontInfo = fetcher(a)

    /** Cleans up once loading is over: the callback is dropped. */
    fun a() {
        synchronized(d) { h = null }
    }
}
