// Stand-in for e0_2 of AndroidX: the failure to throw, carrying the message.
package s1

object e0_2 {
    fun a(error: Throwable, message: String): Throwable = IllegalStateException(message, error)
}
