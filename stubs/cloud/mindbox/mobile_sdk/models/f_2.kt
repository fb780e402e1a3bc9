// Stand-in for f_2 of the push SDK's models: the in-app configuration the SDK reads from JSON.
package cloud.mindbox.mobile_sdk.models

data class f_2(
    val inapps: List<Map<String, Any?>> = emptyList(),
)
