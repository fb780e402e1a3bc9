// Stand-in for the Google measurement library's flags: the batching limits, with their defaults here.
package app.measurement

object MeasurementFlags {
    class Flag<T>(@Volatile var value: T) {
        fun get(unused: Any?): T = value
    }

    val batchLimitCheck = Flag(false)
    val maxBatchSize = Flag(65536)
    val maxBatchCount = Flag(1000)
}
