package core

/** A job that refreshes something on request. */
fun interface RefreshJob {
    fun refresh()
}
