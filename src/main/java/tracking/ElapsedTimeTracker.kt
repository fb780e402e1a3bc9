package tracking

/** Time elapsed for [owner]; on expiry the owner's state is marked expired. */
class ElapsedTimeTracker(@JvmField val owner: Owner, @Volatile var elapsedMs: Long = 0L) {
    class Owner(@Volatile var state: Any?)
}
