/*
 * Kind 0 tells the store that collection completed and returns Unit; other kinds return the load
 * result of the first argument's DataLoader.
 */
package app.inapp

import app.storage.StoreImpl

class StoreCallback(
    private val kind: Int,
    private val target: StoreImpl?,
) {
    suspend operator fun invoke(first: Any?, second: Any?): Any? {
        if (kind == 0) {
            target!!.onCollectionCompleted()
            return Unit
        }
        val loader = first as DataLoader
        return loader.load()
    }
}
