// Stand-in for an analytics-library class; what a() does is not in the app's code, so it only counts the calls.
package io.appmetrica.analytics.impl

class e_2 {
    var calls = 0
        private set

    fun a() {
        calls++
    }
}
