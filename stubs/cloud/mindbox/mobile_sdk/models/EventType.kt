// Stand-in for EventType of the push SDK's models: the kinds of tracked events.
package cloud.mindbox.mobile_sdk.models

sealed class EventType {
    /** An app visit. */
    object AppVisit : EventType()

    /** A visit from a push. */
    object PushVisit : EventType()

    /** Any other operation. */
    object Operation : EventType()
}
