package app.core

import com.google.android.gms.internal.measurement.Check

/**
 * A failed check. By [verificationMode], reading it throws (0), reports the message and gives null
 * (1), or gives null quietly (any other mode).
 */
class Failure<out T : Any>(
    val value: T,
    val message: String,
    val reporter: Reporter,
    val verificationMode: Int,
) : Check<T>() {

    override fun compute(): T? = when (verificationMode) {
        0 -> throw IllegalStateException(text())
        1 -> {
            reporter.report(text())
            null
        }
        else -> null
    }

    // Once failed, further conditions keep the first failure.
    override fun require(message: String, condition: T.() -> Boolean): Check<T> = this

    private fun text() = "$message, value: $value"
}
