// Stand-in for the Guava library's string concatenation helper.
package com.google.common.base

object StringConcat {
    fun concat(first: String, second: String, third: String): String = first + second + third
}
