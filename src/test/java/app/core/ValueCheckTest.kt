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
        val reporter = Reporter { reports += it }
        val check = ValueCheck("abc", 1, reporter)
        assertSame(check, check.m("must not be empty") { isNotEmpty() })
        assertEquals("abc", check.i())

        val failure = check.m("must be long") { length > 5 } as Failure<String>
        assertEquals(listOf("abc", "must be long", 1), listOf(failure.value, failure.message, failure.verificationMode))
        assertSame(reporter, failure.reporter)
        assertSame(failure, failure.m("must not be empty") { isNotEmpty() })
        assertNull(failure.i())
        assertEquals(1, reports.size)
    }
}
