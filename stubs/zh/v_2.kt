// Stand-in for v_2 of the Flutter WebView plugin: the FlutterAssetManager channel handlers. Kind 0 instance (the
// api's one asset manager serves every instance), 1 list, 2 getAssetFilePathByName. A reply is [result], or
// [error class, message, details] on failure.
package zh

import android.util.Log
import ge.x_2

class v_2(private val api: m_2, private val kind: Int) : x_2.Handler {
    override fun onMessage(message: Any?, reply: (Any?) -> Unit) {
        val args = message as List<*>
        reply(try {
            listOf(when (kind) {
                0 -> null
                1 -> api.list(args[1] as String)
                else -> api.getAssetFilePathByName(args[1] as String)
            })
        } catch (e: Throwable) {
            listOf(e.javaClass.simpleName, e.message, Log.getStackTraceString(e))
        })
    }
}
