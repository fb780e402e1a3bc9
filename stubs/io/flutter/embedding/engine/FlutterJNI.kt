// Stand-in for the Flutter engine's native bridge; there is no native engine, so it only counts the calls.
package io.flutter.embedding.engine

class FlutterJNI {
    var fontManagerPrefetches = 0
        private set

    fun prefetchDefaultFontManager() {
        fontManagerPrefetches++
    }
}
