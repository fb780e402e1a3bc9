// Stand-in for x3_2 of the Google measurement library: the base of the value checks (app.core),
// and the JSON helpers that the recording SDK's server calls use.
package com.google.android.gms.internal.measurement

abstract class x3_2<out T : Any> {
    abstract fun i(): T?

    abstract fun m(message: String, condition: T.() -> Boolean): x3_2<T>
}
