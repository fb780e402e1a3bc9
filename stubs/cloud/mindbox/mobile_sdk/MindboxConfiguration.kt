// Stand-in for the push SDK's configuration: the server domain, the endpoint and the ids kept from
// an earlier install.
package cloud.mindbox.mobile_sdk

data class MindboxConfiguration(
    val domain: String,
    val endpointId: String,
    val previousDeviceUUID: String = "",
    val previousInstallationId: String = "",
    val uuidDebugEnabled: Boolean = false,
)
