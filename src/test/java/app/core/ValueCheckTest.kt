/*
 * Checks that a passing require returns the same check, whose compute gives the value. A failing
 * require returns a Failure that keeps the value, message, verification mode and reporter, and
 * compute on that Failure gives null.
 */
package app.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ValueCheckTest {
    @Test
    fun passingCheckKeepsItselfAndFailingOneGivesFailure() {
        val reports = mutableListOf<String>()
        // Records each report, so the final count proves the failure was reported once even though
        // require is called again on the Failure.
        val reporter = Reporter { reports += it }
        val check = ValueCheck("abc", 1, reporter)
        assertSame(check, check.require("must not be empty") { isNotEmpty() })
        assertEquals("abc", check.compute())

        val failure = check.require("must be long") { length > 5 } as Failure<String>
        assertEquals(listOf("abc", "must be long", 1), listOf(failure.value, failure.message, failure.verificationMode))
        assertSame(reporter, failure.reporter)
        // A Failure returns itself from require even when the new condition holds.
        assertSame(failure, failure.require("must not be empty") { isNotEmpty() })
        assertNull(failure.compute())
        assertEquals(1, reports.size)
    }
}
