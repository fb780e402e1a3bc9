package app.push

import kotlinx.coroutines.CancellableContinuation
import kotlin.Result

class ResumeCallback(
    val continuation: CancellableContinuation<Any?>,
    val kind: Int
) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        // Kind 0 resumes with the value cast to a nullable String, so a non-String value throws
        // ClassCastException; any other kind resumes with the error it is given, or else Unit.
        when (kind) {
            0 -> {
                val token = p1 as String?
                continuation.resumeWith(Result.success(token))
            }
            else -> {
                val error = p1 as Throwable?
                continuation.resumeWith(if (error != null) Result.failure(error) else Result.success(Unit))
            }
        }
    }
}
