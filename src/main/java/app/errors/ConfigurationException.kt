package app.errors

/** The SDK configuration has a critical fault; nothing of it is saved. */
class ConfigurationException(message: String) : RuntimeException(message)
