package app.flow

import java.util.concurrent.ConcurrentHashMap

/** The push SDK's singleton; AppContainer is its other name. */
object SdkCore {
    /** Callbacks waiting for a value; each is called once and removed. */
    val valueCallbacks = ConcurrentHashMap<Any, (String?) -> Unit>()

    /** Callbacks waiting for the device uuid; each is called once and removed. */
    val deviceUuidCallbacks = ConcurrentHashMap<Any, (String?) -> Unit>()
}

typealias AppContainer = SdkCore
