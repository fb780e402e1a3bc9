package pending

/** A deferred [action]. */
class PendingItem(@JvmField val action: Runnable)
