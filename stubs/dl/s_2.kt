// Stand-in for s_2 of a date-time library: a date and time with its zone.
package dl

typealias s_2 = java.time.ZonedDateTime
