// Stand-in for the push SDK's in-app configuration model: the in-app configuration the SDK reads from JSON.
package cloud.mindbox.mobile_sdk.models

data class InAppConfig(
    val inapps: List<Map<String, Any?>> = emptyList(),
)
