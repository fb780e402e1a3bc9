package ui

/** An on/off switch that other parts read. */
class ToggleController(@Volatile private var active: Boolean = true) {
    val isActive: Boolean get() = active

    fun setActive(active: Boolean) {
        this.active = active
    }
}
