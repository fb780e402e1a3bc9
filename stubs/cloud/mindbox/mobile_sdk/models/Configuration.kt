// Stand-in for the push SDK's stored configuration: the fields a later start compares against.
package cloud.mindbox.mobile_sdk.models

import cloud.mindbox.mobile_sdk.MindboxConfiguration

data class Configuration(
    val domain: String,
    val endpointId: String,
    val previousDeviceUUID: String,
    val previousInstallationId: String,
) {
    constructor(configuration: MindboxConfiguration) : this(
        configuration.domain,
        configuration.endpointId,
        configuration.previousDeviceUUID,
        configuration.previousInstallationId,
    )
}
