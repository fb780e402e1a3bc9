package tracking

/** State of an owner of an [ElapsedTimeTracker]. */
class TrackerState(@Volatile var expired: Boolean = false)
