package app.db

/** The query a table flow runs on each change. */
fun interface TableQuery {
    fun call(): Any?
}
