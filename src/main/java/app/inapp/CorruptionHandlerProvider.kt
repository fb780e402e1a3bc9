package app.inapp

open class CorruptionHandlerProvider : CorruptionHandler {
    open fun handle() {
    }
}
