// Stand-in for Preconditions of the Google Play services library: the null check of its preconditions.
package com.google.android.gms.common.internal

object Preconditions {
    fun checkNotNull(value: Any?, message: Any) {
        if (value == null) throw NullPointerException(message.toString())
    }
}
