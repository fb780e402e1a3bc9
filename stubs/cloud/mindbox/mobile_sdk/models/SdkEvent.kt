// Stand-in for the push SDK's event model: an event the SDK sends, by name.
package cloud.mindbox.mobile_sdk.models

sealed class SdkEvent(val name: String) {
    /** An in-app event. */
    class InAppEvent(name: String) : SdkEvent(name)

    /** A tracked event of the given type. */
    class TrackedEvent(name: String, val eventType: EventType) : SdkEvent(name)
}
