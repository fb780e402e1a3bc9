package app.core

import com.google.android.gms.internal.measurement.Check

/**
 * A check based on [value] and [reporter].
 * A message is produced for the failure cases.
 */
public class ValueCheck<out T : Any>(
    public val value: T,
    public val verificationMode: Int,
    public val reporter: Reporter,
) : Check<T>() {

    override fun compute(): T = value

    /**
     * A passing check returns itself, so chained conditions keep the value; a failing one carries
     * value, message, reporter and mode onward.
     */
    override fun require(message: String, condition: (T.() -> Boolean)): Check<T> = if (value.condition()) {
        this // short-circuit to same instance, no allocations here
    } else {
        Failure(
            value,
            message,
            reporter,
            verificationMode,
        )
    }

}
