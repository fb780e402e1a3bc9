// Stand-in for b_2 of the push SDK's utilities: an error callback that answers with a fixed value.
package cloud.mindbox.mobile_sdk.utils

class b_2(private val value: Any?, @Suppress("UNUSED_PARAMETER") kind: Int) : (Throwable) -> Any? {
    override fun invoke(error: Throwable): Any? = value
}
