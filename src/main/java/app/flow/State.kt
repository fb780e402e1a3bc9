package app.flow

/** The SDK's start states, in the order they are reached. */
enum class State { MIGRATION, APP_STARTED }
