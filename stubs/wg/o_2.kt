// Stand-in for o_2 of the Guava library: string concatenation.
package wg

object o_2 {
    fun e(first: String, second: String, third: String): String = first + second + third
}
