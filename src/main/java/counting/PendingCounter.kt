package counting

/** Counts pending work down; [onCountReached] runs when it reaches zero. */
abstract class PendingCounter(@Volatile var pendingCount: Long) {
    @JvmField val lock = Any()

    @Volatile var closed = false

    @Volatile var error: Throwable? = null

    abstract fun onCountReached()
}
