package coroutines

/** The job a coroutine runs as, under the name the dispatch code uses. */
typealias RootWindow = kotlinx.coroutines.Job
