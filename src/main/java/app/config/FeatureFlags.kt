package app.config

import java.util.concurrent.ConcurrentHashMap

/** Feature switches: the first check of a flag fixes its value for the process. */
object FeatureFlags {
    private val flags = ConcurrentHashMap<String, Boolean>()

    fun check(name: String, default: Boolean): Boolean = flags.getOrPut(name) { default }
}
