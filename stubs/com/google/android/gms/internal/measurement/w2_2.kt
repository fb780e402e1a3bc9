// Stand-in for w2_2 of the Google measurement library: an event with its time (ms) and size (bytes).
package com.google.android.gms.internal.measurement

class w2_2(private val timeMillis: Long, private val size: Int) {
    fun q(): Long = timeMillis

    fun d(): Int = size
}
