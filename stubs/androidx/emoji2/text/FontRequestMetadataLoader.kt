// Stand-in for emoji2's font-request metadata loader: fetches the emoji font through [fetcher] and reports to [callback].
package androidx.emoji2.text

import android.content.Context
import android.provider.FontsContract
import messaging.DataHolder

class FontRequestMetadataLoader(@JvmField val context: Context, private val fetcher: (Context) -> FontsContract.FontInfo) {
    interface Callback {
        fun onLoaded(metadata: DataHolder?)

        fun onFailed(t: Throwable)
    }

    /** Lock for [callback]. */
    @JvmField val lock = Any()

    @JvmField var callback: Callback? = null

    fun retrieveFontInfo(): FontsContract.FontInfo = fetcher(context)

    /** Cleans up once loading is over: the callback is dropped. */
    fun cleanUp() {
        synchronized(lock) { callback = null }
    }
}
