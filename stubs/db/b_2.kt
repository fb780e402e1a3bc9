// Stand-in for b_2 of the Rx library: an undeliverable error, wrapping its cause.
package db

class b_2(cause: Throwable) : IllegalStateException(cause)
