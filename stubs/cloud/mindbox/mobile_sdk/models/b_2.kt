// Stand-in for b_2 of the push SDK's models: an event the SDK sends, by name.
package cloud.mindbox.mobile_sdk.models

sealed class b_2(val name: String) {
    /** An in-app event. */
    class a_2(name: String) : b_2(name)

    /** A tracked event of the given type. */
    class b_3(name: String, val eventType: EventType) : b_2(name)
}
