package app.inapp

/** Loads a store's current data. */
fun interface DataStoreFactory {
    suspend fun load(): Any?
}
