package app.inapp

import app.inapp.DataStoreFactory
import app.storage.StoreImpl

class InAppCoroutine(
    private val kind: Int,
    private val target: StoreImpl?,
) {
    suspend operator fun invoke(first: Any?, second: Any?): Any? {
        // Kind 0 needs a non-null target, and the arguments are ignored.
        if (kind == 0) {
            target!!.onCollectionCompleted()
            return Unit
        }
        val factory = first as DataStoreFactory
        return factory.load()
    }
}
