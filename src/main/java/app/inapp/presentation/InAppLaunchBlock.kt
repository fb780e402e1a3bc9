package app.inapp.presentation

import app.inapp.FilteringCollector
import app.inapp.TaskCoroutine
import kotlinx.coroutines.flow.FlowCollector

/**
 * A loop of the coordinator. Kind 0 offers its in-apps on each event that may show one; kind 1
 * records each shown in-app, so no second one is shown in the session.
 */
class InAppLaunchBlock(
    private val coordinator: InAppShowCoordinator,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
    private val kind: Int,
) : suspend (Any?) -> Unit {
    override suspend fun invoke(scope: Any?) {
        val eventManager = coordinator.eventManager
        if (kind == 0) {
            eventManager.events.collect(
                FilteringCollector(
                    FlowCollector { event ->
                        TaskCoroutine(4, null, eventManager).run(event)
                        coordinator.inApps.forEach { TaskCoroutine(6, coordinator, it).run(null) }
                    },
                    3,
                ),
            )
        } else {
            coordinator.presenter.shown.collect { eventManager.repository.setInAppShown() }
        }
    }
}
