package app.push

import kotlinx.coroutines.CancellableContinuation
import kotlin.Result

class ResumeCallback(
    val continuation: CancellableContinuation<Any?>,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        // Kind 0 resumes with the value cast to a nullable String, so a non-String value throws
        // ClassCastException; any other kind resumes with the error it is given, or else Unit.
        when (kind) {
            0 -> {
                val token = value as String?
                continuation.resumeWith(Result.success(token))
            }
            else -> {
                val error = value as Throwable?
                continuation.resumeWith(if (error != null) Result.failure(error) else Result.success(Unit))
            }
        }
    }
}
