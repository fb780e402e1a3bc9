// Stand-in for an analytics-library class; what e() and the static a(Array) do is not in the app's code, so they
// only count the calls.
package io.appmetrica.analytics.impl

class i1_2 {
    var calls = 0
        private set

    fun e() {
        calls++
    }

    companion object {
        var arrayCalls = 0
            private set

        @JvmStatic
        fun a(args: Array<Any?>?) {
            arrayCalls++
        }
    }
}
