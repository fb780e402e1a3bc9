package log.model

import dl.s_2

/**
 * Describes a log query for one device over the span from..to. No field is checked here, so any
 * string is accepted.
 */
data class LogRequest(
    val requestId: String,
    val deviceId: String,
    val from: s_2,
    val to: s_2
)
