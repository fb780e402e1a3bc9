// Stand-in for an analytics-library class; what o() does is not in the app's code, so it only counts the calls.
package io.appmetrica.analytics.impl

class n0_2 {
    var calls = 0
        private set

    fun o() {
        calls++
    }
}
