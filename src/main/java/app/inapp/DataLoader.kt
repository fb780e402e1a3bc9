package app.inapp

/** Loads a store's current data. */
fun interface DataLoader {
    suspend fun load(): Any?
}
