package app.db

import cloud.mindbox.mobile_sdk.repository.MindboxDatabase_Impl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector

/**
 * Emits the query's result, then again after each change to one of [tables], until cancelled.
 * The database only signals through a channel, so every emit runs in the calling coroutine.
 */
@Suppress("UNCHECKED_CAST")
suspend fun <T> CoroutineScope.observeTableChanges(
    database: MindboxDatabase_Impl,
    collector: FlowCollector<T>,
    tables: Array<String>,
    query: TableQuery,
) {
    val changes = Channel<Unit>(Channel.CONFLATED)
    val observer: (Set<String>) -> Unit = { changed -> if (tables.any { it in changed }) changes.trySend(Unit) }
    database.addObserver(observer)
    try {
        changes.trySend(Unit)
        for (change in changes) collector.emit(query.call() as T)
    } finally {
        database.removeObserver(observer)
    }
}
