package functions

/** A one-argument callback, as the callback maps of AppContainer hold them. */
typealias Callback = (String?) -> Unit
