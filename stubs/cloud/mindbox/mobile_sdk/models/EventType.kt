// Stand-in for EventType of the push SDK's models: the kinds of tracked events.
package cloud.mindbox.mobile_sdk.models

sealed class EventType {
    /** An app visit. */
    object g_2 : EventType()

    /** A visit from a push. */
    object e_2 : EventType()

    /** Any other operation. */
    object a_2 : EventType()
}
