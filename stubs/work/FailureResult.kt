// Stand-in for WorkManager's "failure" worker result.
package work

class FailureResult {
    override fun equals(other: Any?) = other is FailureResult

    override fun hashCode() = FailureResult::class.hashCode()
}
