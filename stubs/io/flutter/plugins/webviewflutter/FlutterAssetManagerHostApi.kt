// Stand-in for FlutterAssetManagerHostApi of the Flutter WebView plugin: the FlutterAssetManager host API, answering
// from an AssetManager.
package io.flutter.plugins.webviewflutter

import android.content.res.AssetManager
import io.flutter.plugin.common.MessageCodec

class FlutterAssetManagerHostApi(val registrar: Registrar?, val assets: AssetManager) {
    /** The plugin registrar: it gives the codec of the plugin's channels. */
    class Registrar(private val codec: MessageCodec) {
        fun codec(): MessageCodec = codec
    }

    fun list(path: String): List<String> = assets.list(path)?.toList() ?: emptyList()

    /** The lookup key of a Flutter asset. */
    fun getAssetFilePathByName(name: String): String = "flutter_assets/$name"
}
