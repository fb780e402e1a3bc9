// Stand-in for an analytics-library class; what the static a(e2_2) does is not in the app's code, so it only counts
// the calls.
package io.appmetrica.analytics.impl

class e2_2 {
    var calls = 0
        private set

    companion object {
        @JvmStatic
        fun a(target: e2_2) {
            target.calls++
        }
    }
}
