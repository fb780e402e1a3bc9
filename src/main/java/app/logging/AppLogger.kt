/*
 * Writes log lines to Android's log through one shared object. Each named method fixes a LogLevel
 * and calls write, which drops lines below level, tags them by the caller's class and appends any
 * stack trace. level starts at ERROR, so lower lines stay hidden until it is lowered.
 */
package app.logging

import android.util.Log

/** The SDK's one logger: [level] governs every line that any of its names writes. */
object AppLogger : Logger {
    @Volatile
    @JvmStatic
    var level: LogLevel = LogLevel.ERROR

    @JvmStatic
    fun verbose(parent: Any, message: String) = write(LogLevel.VERBOSE, parent, message, null)

    @JvmStatic
    fun debug(parent: Any, message: String) = write(LogLevel.DEBUG, parent, message, null)

    @JvmStatic
    fun info(parent: Any, message: String) = write(LogLevel.INFO, parent, message, null)

    @JvmStatic
    @JvmOverloads
    fun warn(parent: Any, message: String, throwable: Throwable? = null) = write(LogLevel.WARN, parent, message, throwable)

    @JvmStatic
    @JvmOverloads
    fun error(parent: Any, message: String, throwable: Throwable? = null) = write(LogLevel.ERROR, parent, message, throwable)

    /** The names app.util.AppLogger is called by. */
    fun logError(parent: Any, message: String, throwable: Throwable?) = error(parent, message, throwable)

    fun log(parent: Any, message: String) = info(parent, message)

    private fun write(lineLevel: LogLevel, parent: Any, message: String, throwable: Throwable?) {
        // With level WARN (priority 5), an INFO line (4) is dropped, while an ERROR line (6)
        // passes.
        if (lineLevel.priority < level.priority) return
        // Anonymous classes have an empty simple name, so the full class name tags them instead.
        val tag = parent.javaClass.simpleName.ifEmpty { parent.javaClass.name }
        val text = if (throwable == null) message else message + '\n' + Log.getStackTraceString(throwable)
        Log.println(lineLevel.priority, tag, text)
    }
}
