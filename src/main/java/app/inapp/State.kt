package app.inapp

/** A state of a store's data; [version] grows with each new state. */
sealed class State(val version: Int)

class Data(val value: Any?, version: Int) : State(version)

class ReadException(val readException: Throwable, version: Int) : State(version)

object UnInitialized : State(-1)

/** The store's scope has ended; no further data comes. */
class Final(val finalException: Throwable?) : State(Int.MAX_VALUE)
