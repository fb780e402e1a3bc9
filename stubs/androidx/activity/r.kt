// Stand-in for an AndroidX activity class; what the static a(r) does is not in the app's code, so it only counts the
// calls.
package androidx.activity

class r {
    var calls = 0
        private set

    companion object {
        @JvmStatic
        fun a(target: r) {
            target.calls++
        }
    }
}
