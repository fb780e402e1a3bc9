// Stand-in for a_2 of the Rx library: the null check of its object helpers.
package ri

object a_2 {
    fun a(value: Any?, message: String) {
        if (value == null) throw NullPointerException(message)
    }
}
