package app.flow

/** A fault in the init parameters; a critical one stops initialisation. */
enum class ValidationError(val isCritical: Boolean) {
    INVALID_DOMAIN(true),
    INVALID_ENDPOINT(true),
    INVALID_DEVICE_ID(false),
    INVALID_INSTALLATION_ID(false),
}
