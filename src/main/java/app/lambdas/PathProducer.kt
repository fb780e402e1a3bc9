package app.lambdas

import java.io.File

/** Gives the absolute form of the file that [producer] names. */
class PathProducer(private val producer: () -> Any?, @Suppress("UNUSED_PARAMETER") kind: Int) : () -> Any? {
    override fun invoke(): Any? = (producer() as File).absoluteFile
}
