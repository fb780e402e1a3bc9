/*
 * Forwards each upstream value to a downstream collector after a conversion or filter picked by
 * the fixed integer kind: unwrapping a store state, wrapping the stored preference value, dropping
 * nulls, admitting only selected SDK events, or taking preference keys. Each kind casts the value
 * to its expected type, so an upstream value of the wrong type throws ClassCastException.
 */
package app.inapp

import androidx.datastore.preferences.core.Preferences
import app.prefs.PreferenceKeys
import app.prefs.StoredValue
import cloud.mindbox.mobile_sdk.models.EventType
import kotlinx.coroutines.flow.FlowCollector

class FilteringCollector(
    private val sink: FlowCollector<Any?>,
    private val kind: Int,
) : FlowCollector<Any?> {

    // The second argument is not used.
    @Suppress("UNUSED_PARAMETER")
    constructor(sink: FlowCollector<Any?>, ignored: Any?, kind: Int) : this(sink, kind)

    // Each kind transforms or filters the value before passing it downstream.
    override suspend fun emit(value: Any?) {
        when (kind) {
            0 -> {
                // Maps a store state to its data
                val state = value as State
                // Only Data yields a value; ReadException rethrows its stored read failure into
                // the collector, and the UnInitialized and Final states are treated as unreachable
                // and raise IllegalStateException.
                val data: Any? = when (state) {
                    is ReadException -> throw state.readException
                    is Data -> state.value
                    is UnInitialized -> throw IllegalStateException(
                        "This is a bug in DataStore. Please file a bug at: " +
                            "https://issuetracker.google.com/issues/new?component=" +
                            "907884&template=1466542",
                    )
                    is Final -> throw IllegalStateException(
                        "This is a bug in DataStore. Please file a bug at: " +
                            "https://issuetracker.google.com/issues/new?component=" +
                            "907884&template=1466542",
                    )
                }
                sink.emit(data)
            }
            1 -> {
                // Maps preferences to the stored value
                val preferences = value as Preferences
                // A missing key still emits StoredValue(null) rather than skipping, so downstream
                // gets one item per preferences snapshot.
                sink.emit(StoredValue(preferences[PreferenceKeys.VALUE]))
            }
            2 -> {
                // Nulls are dropped, e.g. upstream null, 5 reaches the sink as just 5.
                if (value != null) {
                    sink.emit(value)
                }
            }
            3 -> {
                val event = value as cloud.mindbox.mobile_sdk.models.SdkEvent
                val isInApp = event is cloud.mindbox.mobile_sdk.models.SdkEvent.InAppEvent
                // A tracked event passes only when it is an app or push visit and its name is none
                // of the three in-app names listed, so in-app show, targeting and click reports
                // are not let through.
                val trackVisit = event is cloud.mindbox.mobile_sdk.models.SdkEvent.TrackedEvent &&
                    (
                        event.eventType is EventType.AppVisit ||
                            event.eventType is EventType.PushVisit
                        ) &&
                    !listOf(
                        "Inapp.Show",
                        "Inapp.Targeting",
                        "Inapp.Click",
                    ).contains(event.name)
                if (isInApp || trackVisit) {
                    sink.emit(value)
                }
            }
            else -> {
                // Emits the keys of the preferences
                val preferences = value as Preferences
                // Only the key objects of the snapshot are forwarded; their values are discarded.
                val keys = preferences.asMap().keys
                sink.emit(keys)
            }
        }
    }
}
