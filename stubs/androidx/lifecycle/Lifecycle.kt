// Stand-in for AndroidX's Lifecycle: its events (the ones used).
package androidx.lifecycle

abstract class Lifecycle {
    enum class Event { ON_PAUSE, ON_STOP }
}
