package log.model

import java.time.ZonedDateTime

/**
 * One log entry paired with its time, which uses the same ZonedDateTime type as the bounds in LogRequest.
 */
data class LogResponse(
    val zonedDateTime: ZonedDateTime,
    val log: String,
)
