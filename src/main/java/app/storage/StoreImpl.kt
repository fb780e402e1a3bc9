/*
 * Wraps a DataStore built from the file storage with a once-only init gate and a versioned State
 * flow. publish is the one place state changes. collectors counts started and completed data
 * collections, so that one watcher job, feeding the inner store's values into publish, runs only
 * while someone collects.
 */
package app.storage

import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import app.filestore.FileStorage
import app.inapp.CorruptionHandler
import app.inapp.Data
import app.inapp.DataLoader
import app.inapp.FilteringCollector
import app.inapp.Final
import app.inapp.ReadException
import app.inapp.State
import app.inapp.StoreCallback
import app.inapp.TaskCoroutine
import app.inapp.UnInitialized
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.updateAndGet
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The preference store over [storage]: reads, writes and corruption are the work of the DataStore
 * it builds. The init tasks run once, before the first read or write. While anyone collects
 * [data], the store's values are followed as versioned states; each write publishes what it wrote.
 */
class StoreImpl(
    storage: FileStorage,
    private val initTasks: List<BackgroundTask>,
    corruptionHandler: CorruptionHandler,
    private val scope: CoroutineScope,
) : DataStore<Preferences> {
    private val store = PreferenceDataStoreFactory.create(
        storage,
        ReplaceFileCorruptionHandler(corruptionHandler::replacement),
        emptyList(),
        scope,
    )
    private val state = MutableStateFlow<State>(UnInitialized)
    private val initLock = Mutex()
    /**
     * Read and set only under initLock.
     */
    private var initDone = false
    private var collectors = 0
    private var watcher: Job? = null

    init {
        // When the scope's Job ends, state becomes Final with its cause, ending every data
        // collection.
        scope.coroutineContext[Job]?.invokeOnCompletion { state.value = Final(it) }
    }

    @Suppress("UNCHECKED_CAST")
    override val data: Flow<Preferences> = flow<Any?> {
        val start = readState()
        // A scope that has already finished gives an empty flow, not an error.
        if (start is Final) return@flow
        val sink = FilteringCollector(this, 0)
        sink.emit(start)
        // onStart counts this collection in before state is followed; takeWhile stops at Final.
        state.onStart { onCollectionStarted() }
            .takeWhile { it !is Final }
            .dropWhile { TaskCoroutine(0, null, start).run(it) as Boolean }
            .onCompletion { StoreCallback(0, this@StoreImpl)(this, it) }
            .collect(sink)
    } as Flow<Preferences>

    override suspend fun updateData(transform: suspend (t: Preferences) -> Preferences): Preferences {
        runInitTasks()
        // State is published only after the write returns, so a throwing transform leaves it
        // unchanged.
        return store.updateData(transform).also { publish(it, null) }
    }

    /** The last collector has gone: stop following the store. */
    @Synchronized
    fun onCollectionCompleted() {
        // Only the drop to zero cancels the watcher; other collectors keep it running.
        if (--collectors == 0) {
            watcher?.cancel()
            watcher = null
        }
    }

    @Synchronized
    private fun onCollectionStarted() {
        // Only the first collector launches the watcher; a read failure in the store becomes a
        // ReadException state.
        if (++collectors == 1) {
            watcher = scope.launch {
                store.data.catch { publish(null, it) }.collect { publish(it, null) }
            }
        }
    }

    private suspend fun runInitTasks() = initLock.withLock {
        // initDone is set only after every task has finished, so if one throws, all tasks run
        // again on the next read or write.
        if (!initDone) {
            initTasks.forEach { it(store) }
            initDone = true
        }
    }

    private suspend fun readState(): State {
        runInitTasks()
        return try {
            publish(StoreCallback(1, null)(DataLoader { store.data.first() }, false), null)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so the caller's coroutine still stops; other failures
            // become a ReadException state.
            throw e
        } catch (e: Throwable) {
            publish(null, e)
        }
    }

    // An equal value keeps its state, so followers see only changes.
    private fun publish(value: Any?, error: Throwable?): State = state.updateAndGet { current ->
        when {
            // Final absorbs every later value and error.
            current is Final -> current
            error != null -> ReadException(error, current.version + 1)
            // Example: after Data(x, 3), publishing x keeps version 3, while y gives Data(y, 4)
            // and an error gives ReadException at version 4.
            current is Data && current.value == value -> current
            else -> Data(value, current.version + 1)
        }
    }
}
