// Stand-in for the Google measurement library's flags: the batching limits, with their defaults here.
package app.measurement

object MeasurementFlags {
    class Flag<T>(@Volatile var value: T) {
        /** The given override when there is one, else the flag's value. */
        @Suppress("UNCHECKED_CAST")
        fun get(override: Any?): T = (override ?: value) as T
    }

    val batchLimitCheck = Flag(false)
    val maxBatchSize = Flag(65536)
    val maxBatchCount = Flag(1000)
}
