// Stand-in for an error callback of the push SDK's utilities: it answers with a fixed value.
package cloud.mindbox.mobile_sdk.utils

class FallbackValue(private val value: Any?, @Suppress("UNUSED_PARAMETER") kind: Int) : (Throwable) -> Any? {
    override fun invoke(error: Throwable): Any? = value
}
