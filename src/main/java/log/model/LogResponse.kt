package log.model

import dl.s_2

/**
 * One log entry paired with its time, which uses the same s_2 type as the bounds in LogRequest.
 */
data class LogResponse(
    val zonedDateTime: s_2,
    val log: String,
)
