/*
 * Runs one of many small deferred actions chosen by an integer type code, casting the stored
 * target to the class that code expects, so each code must be paired with a target of the matching
 * class or the cast throws ClassCastException. Most branches make a single call on the target,
 * while a few carry real logic: delegating a constraint-tracking worker, dispatching process pause
 * and stop events, loading emoji font metadata, and recreating an activity through reflection on
 * older platform levels. Follow-up steps are queued as new runnables, as the worker path does when
 * it registers a code 2 DispatchRunnable to cancel its constraint job.
 */
package app.dispatch

import androidx.activity.PendingActionHolder
import androidx.emoji2.text.FontRequestMetadataLoader
import androidx.emoji2.text.MetadataListReader
import androidx.lifecycle.KindRunnable
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.WorkManager
import androidx.work.impl.workers.ConstraintTrackingWorker
import android.app.Activity
import android.graphics.Typeface
import android.os.Build
import android.os.HandlerThread
import android.os.Trace
import android.provider.FontsContract
import android.util.Log
import app.flow.AppContainer
import app.inapp.EmptyPreferencesCorruptionHandler
import collect.CollectionUtils
import compat.ActivityRecreation
import compat.RecreationCallbacks
import compat.RecreationRunnable
import constraints.ConstraintListening
import core.PendingRelease
import core.RefreshJob
import core.Session
import counting.PendingCounter
import db.ConstraintsChecker
import db.ListenerExecutor
import deferral.DeferredQueue
import engine.EngineHolder
import engine.EngineLoader
import futures.Cancellation
import io.appmetrica.analytics.impl.e2_2
import io.appmetrica.analytics.impl.i1_2
import io.appmetrica.analytics.impl.n0_2
import io.flutter.embedding.engine.FlutterJNI
import java.nio.MappedByteBuffer
import kotlinx.coroutines.Job
import messaging.BindRequest
import messaging.DataHolder
import pending.PendingItem
import prefs.PersistentQueue
import schedulers.TaskScheduler
import status.OwnerStatus
import tracking.ElapsedTimeTracker
import tracking.TrackerState
import typeface.TypefaceFactory
import ui.ToggleController
import work.BufferMapper
import work.FailureResult
import work.RetryResult
import work.WorkLogger
import workers.DelegateResultListener
import workers.WorkerTags

/**
 * Target and type code are fixed at construction, and JvmField exposes them to Java callers as
 * plain fields.
 */
class DispatchRunnable(
    @JvmField val target: Any?,
    @JvmField val type: Int
) : Runnable {
    /**
     * Any code without its own branch, negative ones included, falls to the else branch, which
     * expects a DataHolder target.
     */
    override fun run() {
        when (type) {
            0 -> { val collector = target as EventCollector; collector.sendEvent(collector.currentEventTime(), 1028, EventCallback(9)); collector.listeners.release() }
            1 -> {
                val worker = target as ConstraintTrackingWorker
                // A future that already holds a Cancellation means the worker was stopped, so
                // nothing is delegated and the future is left as it is.
                if (worker.future.value !is Cancellation) {
                    // The delegate's class name is read from the worker's input data, and a null
                    // or empty name both end in a failure result.
                    val className = worker.workerParams.inputData.getString("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME")
                    val log = WorkLogger.get()
                    if (className.isNullOrEmpty()) { log.error(WorkerTags.TAG, "No worker to delegate to.")
                        worker.future.set(FailureResult())
                    } else {
                        // A null returned by the factory ends in a failure result, just like a
                        // missing name.
                        worker.delegate = worker.workerParams.workerFactory.createWorker(worker.appContext, className, worker.workerParameters)
                        if (worker.delegate == null) { log.debug(WorkerTags.TAG, "No worker to delegate to.")
                            worker.future.set(FailureResult())
                        } else {
                            val workManager = WorkManager.getInstance(worker.appContext)
                            // The worker's own spec is looked up by its id, and without it the
                            // constraints cannot be checked, so the result is a failure.
                            val workSpec = workManager.database.workSpecDao().getWorkSpec(worker.workerParams.id.toString())
                            if (workSpec == null) { worker.future.set(FailureResult())
                            } else {
                                val checker = ConstraintsChecker(workManager.trackers)
                                // Starts listening for constraint changes on this spec, then
                                // registers a code 2 runnable on the future so the listening job
                                // is cancelled once the future completes, whatever the outcome.
                                val job = ConstraintListening.listen(checker, workSpec, workManager.taskExecutor.dispatcher, worker)
                                worker.future.addListener(DispatchRunnable(job, 2), ListenerExecutor(6))
                                // Constraints are checked once here. If they are met, the delegate
                                // starts and DelegateResultListener forwards its result on the
                                // worker's executor. If not, a retry is requested at once.
                                if (checker.constraintsMet(workSpec)) {
                                    log.debug(WorkerTags.TAG, "Constraints met for delegate $className")
                                    try {
                                        val delegateResult = worker.delegate!!.startWork()
                                        delegateResult.addListener(DelegateResultListener(worker, 0, delegateResult), worker.workerParams.executor)
                                    } catch (t: Throwable) {
                                        val tag = WorkerTags.TAG
                                        val msg = "Delegated worker $className threw exception in startWork."
                                        // The stack trace goes to the log only when the logger's
                                        // minimum level admits DEBUG.
                                        if (log.minimumLevel <= Log.DEBUG) Log.d(tag, msg, t)
                                        // Once the constraints were reported unmet (read under the
                                        // lock), the exception yields a retry rather than a failure.
                                        synchronized(worker.lock) {
                                            if (worker.areConstraintsUnmet) { log.debug(tag, "Constraints were unmet, Retrying.")
                                                worker.future.set(RetryResult())
                                            } else worker.future.set(FailureResult())
                                        }
                                    }
                                } else { log.debug(WorkerTags.TAG, "Constraints not met for delegate $className. Requesting retry.")
                                    worker.future.set(RetryResult())
                                }
                            }
                        }
                    }
                }
            }
            // Cancels the job without a cause, and branch 1 queues this step for its
            // constraint-listening job.
            2 -> (target as Job).cancel(null)
            3 -> (target as ToggleController).setActive(false)
            4 -> ((((target as EngineHolder).loader as EngineLoader).flutterJni) as FlutterJNI).prefetchDefaultFontManager()
            // The held action runs at most once because it is cleared after it runs, and a null
            // action is skipped.
            5 -> { val holder = target as PendingActionHolder; holder.action?.run(); holder.action = null }
            6 -> androidx.activity.r.a(target as androidx.activity.r)
            7 -> loadEmojiMetadata()
            // With both counters at 0, one run sends ON_PAUSE and then ON_STOP. With resumed at 1
            // and started at 0, only ON_STOP can go out, and only if a pause was flagged earlier.
            8 -> { val owner = target as ProcessLifecycleOwner; val registry = owner.registry
                // ON_STOP is sent only after ON_PAUSE has been flagged in the owner, so a stop never
                // goes out without its pause.
                if (owner.resumedCounter == 0) { owner.pauseSent = true; registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE) }
                if (owner.startedCounter == 0 && owner.pauseSent) { registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP); owner.stopSent = true }
            }
            9 -> { val tracker = target as ElapsedTimeTracker
                // Below 300000 ms nothing changes. At or above it the owner's state is marked
                // expired and the counter resets, so 299999 returns early while 300000 expires.
                if (tracker.elapsedMs < 300000) return
                (tracker.owner.state as TrackerState).expired = true; tracker.elapsedMs = 0L
            }
            10 -> { val release = target as PendingRelease
                // The handle is finished only when its owner is neither closed nor cancelled. The
                // pending reference is cleared in every case, even when there is no handle.
                release.handle?.let { val owner = it.owner as OwnerStatus; if (!owner.closed && !owner.cancelled) it.finish() }; release.pending = null
            }
            11 -> (target as RefreshJob).refresh()
            12 -> { val manager = (target as Session).manager; manager.executor.post(KindRunnable(manager, 17)) }
            13 -> { val queue = target as DeferredQueue; val pending = queue.pending
                // Drains items from the front in order and stops as soon as an action sets an
                // active request or the list empties. Each item is removed only after its action
                // returns, so an exception leaves it at the front.
                while (!pending.isEmpty() && queue.activeRequest == null) { (pending[0] as PendingItem).action.run(); pending.removeAt(0) }
            }
            // Each registered callback receives the value of the entry that
            // CollectionUtils.firstOrNull picks from the map, or null when none is picked, and is
            // removed once it has been invoked.
            14 -> for (key in AppContainer.valueCallbacks.keys) {
                AppContainer.valueCallbacks[key]?.invoke(
                    (CollectionUtils.firstOrNull((target as Map<*, *>).entries) as Map.Entry<*, *>?)?.value as String?)
                AppContainer.valueCallbacks.remove(key)
            }
            // Every waiting callback receives the same uuid string and is removed once it has been
            // invoked.
            15 -> for (key in AppContainer.deviceUuidCallbacks.keys) {
                AppContainer.deviceUuidCallbacks[key]?.invoke(target as String); AppContainer.deviceUuidCallbacks.remove(key)
            }
            16 -> { val activity = target as Activity
                // A finishing activity is left alone.
                if (activity.isFinishing) return
                val handler = ActivityRecreation.mainHandler; val relaunchMethod = ActivityRecreation.relaunchMethod
                when {
                    // From API 28 the platform recreate is called directly. Below that the
                    // reflective path is tried first, and recreate is called when it returns
                    // false.
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> activity.recreate()
                    !recreateWithReflection(activity, Build.VERSION.SDK_INT, handler, relaunchMethod) -> activity.recreate()
                }
            }
            17 -> (target as EmptyPreferencesCorruptionHandler).handle()
            18 -> { val queue = target as PersistentQueue
                // The list is joined under its own lock so it cannot change midway. Each item is
                // followed by the separator, so items a and b with separator "," give "a,b,".
                // commit writes the preferences synchronously.
                synchronized(queue.items) {
                    val sb = StringBuilder()
                    for (item in queue.items) { sb.append(item).append(queue.separator) }
                    queue.preferences.edit().putString(queue.key, sb.toString()).commit()
                }
            }
            19 -> { val request = target as BindRequest
                Log.w("FirebaseMessaging", "Service took too long to process intent: ${request.intent.action} finishing.")
                // Completes the result with null so whatever waits on the request is released.
                request.result.complete(null)
            }
            20 -> { val counter = target as PendingCounter
                // Unless the counter is closed, each run counts down one unit. Going from 1 to 0
                // calls onCountReached, while going from 0 to -1 records an IllegalStateException
                // as the error instead.
                synchronized(counter.lock) { if (!counter.closed) { counter.pendingCount -= 1; if (counter.pendingCount <= 0L) { if (counter.pendingCount < 0L) { val e = IllegalStateException()
                    synchronized(counter.lock) { counter.error = e } } else counter.onCountReached() } } }
            }
            21 -> (target as io.appmetrica.analytics.impl.e_2).a()
            22 -> e2_2.a(target as e2_2)
            23 -> (target as i1_2).e()
            24 -> i1_2.a(target as Array<Any?>?)
            25 -> (target as n0_2).o()
            26 -> (target as io.flutter.plugin.platform.r).e(false)
            // nothing to run for this type
            27 -> {}
            // Quits the thread's looper, which drops any messages still queued.
            28 -> (target as HandlerThread).quit()
            else -> { val holder = target as DataHolder; (holder.scheduler as TaskScheduler).enqueue(TaskRunnable(holder, 23)) }
        }
    }

    /**
     * Fetches the emoji font, builds a Typeface and metadata from it, and reports the outcome to
     * the loader's callback under the loader's lock. It returns early when no callback is set, and
     * every exception becomes onFailed.
     */
    private fun loadEmojiMetadata() {
        val loader = target as FontRequestMetadataLoader
        synchronized(loader.lock) { if (loader.callback == null) return }
        try {
            val fontInfo = loader.retrieveFontInfo()
            if (fontInfo.resultCode == FontsContract.Columns.RESULT_CODE_FONT_UNAVAILABLE) synchronized(loader.lock) {}
            // Any code but RESULT_CODE_OK, FONT_UNAVAILABLE included, ends in the catch below,
            // which reports onFailed.
            if (fontInfo.resultCode != FontsContract.Columns.RESULT_CODE_OK) throw RuntimeException("fetchFonts result is not OK. (${fontInfo.resultCode})")
            // These values start as null so that a missing typeface or buffer can be detected
            // below.
            var typeface: Typeface? = null; var buffer: MappedByteBuffer? = null
            var metadata: DataHolder? = null
            try {
                // The outer trace section covers typeface creation, file mapping and metadata
                // reading. The nested section closes in its own finally, so both sections stay
                // paired even when something throws.
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                typeface = TypefaceFactory.impl.createFromFontInfo(loader.context, arrayOf(fontInfo), Typeface.NORMAL)
                // The font file is memory-mapped from its uri, and a null buffer or typeface
                // throws, which leads to onFailed.
                buffer = BufferMapper.mapUri(fontInfo.uri, loader.context)
                if (buffer != null && typeface != null) {
                    try {
                        Trace.beginSection("EmojiCompat.MetadataRepo.create")
                        metadata = DataHolder(typeface, MetadataListReader.read(buffer))
                    } finally { Trace.endSection() }
                } else throw RuntimeException("Unable to open file.")
            } finally { Trace.endSection() }
            // cleanUp() runs after both the loaded and the failed outcome.
            synchronized(loader.lock) { loader.callback?.onLoaded(metadata) }; loader.cleanUp()
        } catch (t: Throwable) { synchronized(loader.lock) { loader.callback?.onFailed(t) }; loader.cleanUp() }
    }

    // Returns false when the activity still has to be recreated directly.
    private fun recreateWithReflection(
        activity: Activity,
        sdk: Int,
        handler: android.os.Handler,
        relaunchMethod: java.lang.reflect.Method?
    ): Boolean { return try {
        // Gives up early when the relaunch method is missing on API 26 or 27, or when neither
        // perform-stop method was found.
        if (((sdk == Build.VERSION_CODES.O || sdk == Build.VERSION_CODES.O_MR1) && relaunchMethod == null) ||
            (ActivityRecreation.performStopMethod == null && ActivityRecreation.performStopLegacyMethod == null)) return false
        // The activity's token and thread are read through reflected fields, and a null for either
        // means the caller recreates the activity directly.
        val token = ActivityRecreation.tokenField[activity] ?: return false
        val activityThread = ActivityRecreation.activityThreadField[activity] ?: return false
        val app = activity.application; val callbacks = RecreationCallbacks(activity)
        // The callbacks are registered, and a runnable carrying the token is posted, before the
        // relaunch. Afterwards a second runnable carrying the application and callbacks is posted
        // on both the success and the failure path.
        app.registerActivityLifecycleCallbacks(callbacks)
        handler.post(RecreationRunnable(callbacks, token, 9, false))
        // On API 26 and 27 the activity thread's relaunch method is invoked reflectively with the
        // token, and on other levels the platform recreate is called.
        try { if (sdk == Build.VERSION_CODES.O || sdk == Build.VERSION_CODES.O_MR1) relaunchMethod!!.invoke(activityThread, token, null, null, 0, false, null, null, false, false)
              else activity.recreate() } catch (_: Throwable) {
            try { handler.post(RecreationRunnable(app, callbacks, 10, false)) } catch (_: Throwable) { }
            return false
        }
        // If posting the follow-up runnable throws, the method reports false.
        try { handler.post(RecreationRunnable(app, callbacks, 10, false)) } catch (_: Throwable) { return false }
        true
    } catch (_: Throwable) { false } }
}
