// Stand-in for FlutterAssetManagerChannelHandler of the Flutter WebView plugin: the FlutterAssetManager channel
// handlers. Kind 0 instance (the api's one asset manager serves every instance), 1 list, 2 getAssetFilePathByName. A
// reply is [result], or [error class, message, details] on failure.
package io.flutter.plugins.webviewflutter

import android.util.Log
import io.flutter.plugin.common.BasicMessageChannel

class FlutterAssetManagerChannelHandler(private val api: FlutterAssetManagerHostApi, private val kind: Int) : BasicMessageChannel.Handler {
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
