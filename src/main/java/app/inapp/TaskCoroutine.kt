/*
 * Runs one of several suspending tasks chosen by kind, with value and extra fixed at construction
 * and input supplied per call. The tasks cover preference work (a version check, writing or
 * removing entries), in-app show scheduling, launching the coordinator's two coroutines, bridging
 * a Callable into a continuation, logging events and decoding the in-app config JSON. The
 * error-guarded tasks log failures and pass them to a fallback instead of rethrowing.
 */
package app.inapp

import android.app.Activity
import android.app.Application
import androidx.datastore.preferences.core.MutablePreferences
import app.actions.ListAction
import app.di.DependencyContainer
import app.events.InAppEventManager
import app.extensions.logDebug
import app.extensions.logInfo
import app.extensions.logWarning
import app.flow.AppContainer
import app.inapp.model.BannerInApp
import app.inapp.model.InAppType
import app.inapp.model.InAppTypeWrapper
import app.inapp.model.WindowInApp
import app.inapp.presentation.InAppCallback
import app.inapp.presentation.InAppLaunchBlock
import app.inapp.presentation.InAppShowCoordinator
import app.logging.AppLogger
import app.prefs.PreferenceKeys
import app.serialization.JsonModule
import java.util.LinkedList
import java.util.concurrent.Callable
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class TaskCoroutine(
    private val kind: Int,
    private val value: Any?,
    private val extra: Any?,
) {
    suspend fun run(input: Any?): Any? {
        return when (kind) {
            0 -> {
                val state = input as State
                // Returns true only when the state holds data whose version is no newer than the
                // reference state's, e.g. version 3 against 5 gives true, 6 against 5 false, and
                // any non-Data state false.
                state is Data && state.version <= (extra as State).version
            }
            1 -> {
                val preferences = input as MutablePreferences
                // Writes extra under the shared VALUE key, replacing any previous string stored
                // there.
                preferences[PreferenceKeys.VALUE] = extra as String
                Unit
            }
            2 -> {
                val context = DependencyContainer.appModule.core.application as Application
                val appId = value as String
                val device = extra as String
                val block = androidx.fragment.app.SdkIdLambda(context, appId, device, 3)
                val onError = cloud.mindbox.mobile_sdk.utils.FallbackValue(Unit, 0)
                // Failures from the block are captured rather than thrown: they are logged, the
                // message is printed if logging itself fails, and then the error goes to the
                // fallback, so run still returns Unit.
                val result = runCatching { block.invoke() }
                result.exceptionOrNull()?.let { e ->
                    try {
                        AppLogger.error(AppContainer, "Mindbox caught unhandled error", e)
                    } catch (e2: Throwable) {
                        println(e2.message)
                    }
                    onError.invoke(e)
                }
                Unit
            }
            3 -> {
                input as CoroutineScope
                throw NullPointerException()
            }
            4 -> {
                val event = input as cloud.mindbox.mobile_sdk.models.SdkEvent
                (extra as InAppEventManager).logInfo("Event triggered: ${event.name}")
                Unit
            }
            5 -> {
                val continuation = extra as CancellableContinuation<Any?>
                try {
                    // Both the Callable's result and any error it throws are delivered through the
                    // continuation, so the suspended caller resumes either way.
                    continuation.resume((value as Callable<*>).call())
                } catch (e: Throwable) {
                    continuation.resumeWithException(e)
                }
                Unit
            }
            6 -> {
                val inAppType = extra as InAppType
                val coordinator = value as InAppShowCoordinator
                val presenter = coordinator.presenter
                val currentView = presenter.currentView
                // The checks run in order: an active view means skip, an in-app already recorded
                // as shown means skip, and otherwise the in-app is either shown now or queued.
                if (currentView?.isActive() ?: false) {
                    coordinator.logInfo("Inapp is active. Skip ${inAppType.inAppId}")
                } else if (coordinator.eventManager.repository.isInAppShown()) {
                    coordinator.logInfo("Inapp already shown. Skip ${inAppType.inAppId}")
                } else {
                    val onAction = InAppCallback(coordinator, inAppType)
                    val onDismiss = InAppCallback(coordinator, inAppType)
                    val wrapper = when (inAppType) {
                        is WindowInApp -> InAppTypeWrapper(inAppType, onAction, onDismiss)
                        is BannerInApp -> InAppTypeWrapper(inAppType, onAction, onDismiss)
                    }
                    val activity: Activity? = presenter.activity
                    // Immediate display needs a live, non-finishing activity and no view that is
                    // either showing or pending; otherwise the in-app goes toward the queue.
                    if (activity != null && !activity.isFinishing &&
                        presenter.currentView == null && presenter.pendingView == null
                    ) {
                        val sinceInit = cloud.mindbox.mobile_sdk.utils.ElapsedTime.since("INIT_SDK")
                        presenter.logDebug(
                            "In-app with id ${inAppType.inAppId} is going to be shown immediately $sinceInit after init",
                        )
                        presenter.show(wrapper, false)
                    } else {
                        val shownId = presenter.currentView?.currentWrapper()?.inAppType?.inAppId
                        val newType = wrapper.inAppType
                        // An in-app with the same id as the one on screen is dropped, and one
                        // whose id is already queued returns early with a warning, so this path
                        // never queues the same id twice.
                        if (shownId == newType.inAppId) {
                            presenter.logDebug(
                                "In-app with id ${inAppType.inAppId} is not added to showing queue as duplicate",
                            )
                        } else {
                            val queue: LinkedList<InAppTypeWrapper> = presenter.queue
                            if (queue.any { it.inAppType.inAppId == newType.inAppId }) {
                                presenter.logWarning(
                                    "In-app with id ${inAppType.inAppId} already exists in showing queue!",
                                    null,
                                )
                                return Unit
                            }
                            queue.add(wrapper)
                            presenter.logDebug(
                                "In-app with id ${inAppType.inAppId} is added to showing queue and will be shown later",
                            )
                        }
                    }
                }
                Unit
            }
            7 -> {
                val scope = input as CoroutineScope
                val coordinator = extra as InAppShowCoordinator
                // Both launches return immediately and the two blocks run concurrently in the
                // given scope, so this task does not wait for either one.
                scope.launch(block = InAppLaunchBlock(coordinator, null, 0))
                scope.launch(block = InAppLaunchBlock(coordinator, null, 1))
                Unit
            }
            8 -> {
                val preferences = input as MutablePreferences
                val names = extra as List<String>?
                if (names != null) {
                    for (name in names) {
                        preferences.remove(com.bumptech.glide.FileHelpers.stringKey(name))
                    }
                } else {
                    preferences.clear()
                }
                Unit
            }
            9 -> {
                // The two lists are concatenated into a new list with value first, e.g. [a] and
                // [b, c] give [a, b, c]; errors from the action are handled as in the guarded task
                // above.
                val list = (value as List<Any?>) + (extra as List<Any?>)
                val action = ListAction(list, 23)
                val onError = cloud.mindbox.mobile_sdk.utils.FallbackValue(Unit, 0)
                val result = runCatching {
                    action.invoke()
                    Unit
                }
                result.exceptionOrNull()?.let { e ->
                    try {
                        AppLogger.error(AppContainer, "Mindbox caught unhandled error", e)
                    } catch (e2: Throwable) {
                        println(e2.message)
                    }
                    onError.invoke(e)
                }
                Unit
            }
            else -> (value as JsonModule).converter()
                .convert(cloud.mindbox.mobile_sdk.models.InAppConfig::class.java, extra as String)
        }
    }
}
