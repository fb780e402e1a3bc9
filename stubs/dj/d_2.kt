// Stand-in for d_2 of the Rx library: turns a throwable into one to rethrow; an Error is thrown at once.
package dj

object d_2 {
    fun c(error: Throwable): RuntimeException = when (error) {
        is Error -> throw error
        is RuntimeException -> error
        else -> RuntimeException(error)
    }
}
