// Stand-in for AndroidX lifecycle events (the ones used).
package androidx.lifecycle

enum class l_2 { ON_PAUSE, ON_STOP }
