// Stand-in for a Flutter platform-view class; what e(Boolean) does is not in the app's code, so it only keeps the
// last value.
package io.flutter.plugin.platform

class r {
    var last: Boolean? = null
        private set

    fun e(value: Boolean) {
        last = value
    }
}
