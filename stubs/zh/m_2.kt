// Stand-in for m_2 of the Flutter WebView plugin: the FlutterAssetManager host API, answering from an AssetManager.
package zh

import android.content.res.AssetManager
import gh.n_2

class m_2(val a: Registrar?, val assets: AssetManager) {
    /** The plugin registrar: it gives the codec of the plugin's channels. */
    class Registrar(private val codec: n_2) {
        fun j(): n_2 = codec
    }

    fun list(path: String): List<String> = assets.list(path)?.toList() ?: emptyList()

    /** The lookup key of a Flutter asset. */
    fun getAssetFilePathByName(name: String): String = "flutter_assets/$name"
}
