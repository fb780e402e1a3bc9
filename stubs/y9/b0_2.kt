// Stand-in for b0_2 of the Google Play services library: the null check of its preconditions.
package y9

object b0_2 {
    fun j(value: Any?, message: Any) {
        if (value == null) throw NullPointerException(message.toString())
    }
}
