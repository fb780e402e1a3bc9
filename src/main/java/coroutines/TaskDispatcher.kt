package coroutines

/** A coroutine dispatcher, under the name the dispatch code uses. */
typealias TaskDispatcher = kotlinx.coroutines.CoroutineDispatcher
