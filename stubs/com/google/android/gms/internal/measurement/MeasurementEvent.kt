// Stand-in for an event of the Google measurement library: an event with its time (ms) and size (bytes).
package com.google.android.gms.internal.measurement

class MeasurementEvent(private val timeMillis: Long, private val size: Int) {
    fun time(): Long = timeMillis

    fun size(): Int = size
}
