/*
 * Describes a request for one device's logs between the from and to times.
 */
package log.model

import java.time.ZonedDateTime

data class LogRequest(
    val requestId: String,
    val deviceId: String,
    val from: ZonedDateTime,
    val to: ZonedDateTime
)
