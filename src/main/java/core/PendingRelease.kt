package core

/** A release waiting for [pending]; [handle] is finished unless its owner is closed or cancelled. */
class PendingRelease(@JvmField val handle: Handle?, @Volatile var pending: Any?) {
    interface Handle {
        /** The owner, an [status.OwnerStatus]. */
        val owner: Any?

        fun finish()
    }
}
