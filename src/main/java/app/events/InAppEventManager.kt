package app.events

import cloud.mindbox.mobile_sdk.models.SdkEvent
import kotlinx.coroutines.flow.MutableSharedFlow

/** The SDK events that may show in-apps, and the record of in-apps shown in this session. */
class InAppEventManager {
    /** Replays the two events a start sends (the visit, and the install or app info) to the loop that comes later. */
    val events = MutableSharedFlow<SdkEvent>(replay = 2, extraBufferCapacity = 64)
    val repository = Repository()

    class Repository {
        @Volatile
        private var shown = false

        fun setInAppShown() {
            shown = true
        }

        fun isInAppShown(): Boolean = shown
    }
}
