// Stand-in for WorkManager's "retry" worker result.
package work

class RetryResult {
    override fun equals(other: Any?) = other is RetryResult

    override fun hashCode() = RetryResult::class.hashCode()
}
