package deferral

/** Items ([pending.PendingItem]) waiting while [activeRequest] is set. */
class DeferredQueue {
    @JvmField val pending: MutableList<Any?> = ArrayList()

    @Volatile var activeRequest: Any? = null
}
