/*
 * Gathers independent top-level helpers that share no control flow: Rx scheduler creation and
 * error reporting, null-return guards, EXIF-aware bitmap decoding, a parenthesis-unwrapping string
 * match, a themed ColorStateList cache, logging and error-swallowing wrappers, supplier
 * memoization, Flutter asset-manager channel setup, a class-loader lookup through a loader thread,
 * lenient message formatting and a camera-update factory holder. Mutable state lives in top-level
 * vars (dynamiteClassLoader, dynamiteLoaderThread, cameraUpdateFactory) and in the ResourcesCompat
 * color caches, all shared across the process. cameraUpdateFactory must be assigned before
 * cameraUpdateFactoryHelper is read, or the read throws.
 */
package app.util

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.Drawable
import android.os.Looper
import android.util.Log
import android.util.SparseArray
import android.util.TypedValue
import android.view.View

import com.belnefen.android.R

import app.flow.AppContainer

import com.google.android.gms.common.internal.Preconditions
import com.google.android.gms.dynamite.DynamiteLoaderThread
import com.google.android.gms.maps.CameraUpdateFactoryDelegate
import com.google.common.base.MemoizingSupplier
import com.google.common.base.NonSerializableMemoizingSupplier
import com.google.common.base.StringConcat
import com.google.common.base.ValueSupplier

import io.reactivex.Scheduler
import io.reactivex.exceptions.CompositeException
import io.reactivex.exceptions.MissingBackpressureException
import io.reactivex.exceptions.OnErrorNotImplementedException
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.internal.functions.ObjectHelper
import io.reactivex.internal.util.ExceptionHelper

import androidx.appcompat.widget.AppCompatDrawableManager
import androidx.core.content.res.ColorStateListCacheEntry
import androidx.core.content.res.ColorStateListCacheKey
import androidx.core.content.res.ColorStateListInflaterCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.content.res.ResourcesCompatApi23Impl
import androidx.core.util.Failures
import androidx.exifinterface.media.ExifInterface

import java.io.ByteArrayInputStream
import java.io.Closeable
import java.io.IOException
import java.io.Serializable
import java.util.concurrent.Callable
import java.util.logging.Level
import java.util.logging.Logger

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugins.webviewflutter.FlutterAssetManagerChannelHandler
import io.flutter.plugins.webviewflutter.FlutterAssetManagerHostApi

/**
 * The callable must return a non-null Scheduler. Any failure is passed through
 * ExceptionHelper.wrapOrThrow and rethrown, including the null check and a failed cast.
 */
fun createScheduler(callable: Callable<*>): Scheduler {
    try {
        val result = callable.call()
        ObjectHelper.requireNonNull(result, "Scheduler Callable result can't be null")
        return result as Scheduler
    } catch (e: Throwable) {
        // ExceptionHelper.wrapOrThrow throws an Error itself and otherwise returns a
        // RuntimeException, wrapping checked exceptions, which is thrown here, so callers never
        // see a checked exception.
        throw ExceptionHelper.wrapOrThrow(e)
    }
}

/**
 * Throws NullPointerException for a null instance and does nothing otherwise; checkProvidesReturn
 * below differs only in its message.
 */
fun checkComponentReturn(instance: Any?) {
    if (instance == null) {
        throw NullPointerException("Cannot return null from a non-@Nullable component method")
    }
}

fun checkProvidesReturn(instance: Any?) {
    if (instance == null) {
        throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
    }
}

/**
 * A null receiver does nothing, and only IOException from close is swallowed, so any other
 * exception still propagates.
 */
fun Closeable?.closeQuietly() {
    if (this != null) {
        try {
            this.close()
        } catch (_: IOException) {
        }
    }
}

@Throws(IOException::class)
fun decodeOrientedBitmap(imageSize: Int, imageData: ByteArray): Bitmap {
    // Only the first imageSize bytes are decoded into pixels, while the EXIF reader below is given
    // the whole array.
    val tempBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageSize, null)
        ?: throw Failures.withMessage(IllegalStateException(), "Could not decode image data")
    val exif = ByteArrayInputStream(imageData).use { inputStream ->
        ExifInterface(inputStream)
    }
    // A missing Orientation tag and a value that cannot be read as an int both fall back to 1,
    // which leads to no rotation.
    val attribute = exif.getExifAttribute("Orientation")
    val orientation = if (attribute != null) {
        try {
            attribute.getIntValue(exif.exifByteOrder)
        } catch (_: NumberFormatException) {
            1
        }
    } else {
        1
    }
    // Maps the EXIF orientation code to clockwise degrees, e.g. 6 gives 90 and 8 gives 270, while
    // 1, 2 or any unknown code gives 0; no mirroring is applied for any code.
    val rotation = when (orientation) {
        3, 4 -> 180
        5, 8 -> 270
        6, 7 -> 90
        else -> 0
    }
    if (rotation != 0) {
        val rotationMatrix = Matrix()
        rotationMatrix.postRotate(rotation.toFloat())
        // Builds a new bitmap covering the whole source; with 90 or 270 degrees its width and
        // height are swapped relative to tempBitmap.
        return Bitmap.createBitmap(
            tempBitmap,
            0,
            0,
            tempBitmap.width,
            tempBitmap.height,
            rotationMatrix,
            false
        )
    } else {
        return tempBitmap
    }
}

/**
 * True when current equals match outright, or when current is one outer pair of parentheses whose
 * trimmed inside equals match; only one layer is removed, so "( a )" vs "a" gives true, "((a))" vs
 * "a" gives false because the inside is "(a)", and "(a)(b)" gives false.
 */
fun isWrappedMatch(current: String, match: String?): Boolean {
    if (current == match) {
        return true
    }
    if (current.length == 0) {
        return false
    }

    var braceDepth = 0
    current.forEachIndexed { index, ch ->
        if (index == 0 && ch != '(') {
            return false
        }
        when (ch) {
            '(' -> braceDepth++
            ')' -> {
                braceDepth--
                if (braceDepth == 0 && index != current.lastIndex) {
                    return false
                }
            }
        }
    }
    // Unbalanced input such as "(a" ends with nonzero depth and is rejected; at depth zero the
    // checks above guarantee the last character is the ')' that closes the first '(', so cutting
    // one character from each end is correct.
    if (braceDepth == 0) {
        val stripped = current.substring(1, current.length - 1)
        return stripped.trim() == match
    }
    return false
}

/**
 * Delegates to the shared AppCompatDrawableManager instance, which can return null for the
 * resource.
 */
fun Context.drawable(resId: Int): Drawable? = AppCompatDrawableManager.get().getDrawable(this, resId)

/**
 * Returns the list for resId, serving XML-inflated lists from a cache keyed by resources and
 * theme, and inflating and caching them on a miss.
 */
fun Context.getCachedColorStateList(resId: Int): ColorStateList? {
    val resources = this.resources
    val theme = this.theme

    val key = ColorStateListCacheKey(resources, theme)
    var csl: ColorStateList? = null

    // Look up the cached entry; drop it when the configuration or theme no longer match
    val cached: ColorStateList? = synchronized(ResourcesCompat.colorStateCacheLock) {
        // colorStateCaches maps each resources/theme key to a SparseArray of entries keyed by
        // resource id.
        val entries = ResourcesCompat.colorStateCaches[key]
        var found: ColorStateList? = null
        if (entries != null && entries.size() > 0) {
            val entry = entries.get(resId)
            if (entry != null) {
                // An entry is reused only if its configuration equals the current one and its
                // theme hash matches, with 0 standing for a null theme and theme.hashCode()
                // otherwise; a mismatching entry is removed so that it gets rebuilt below.
                if (entry.configuration.equals(resources.configuration) &&
                    (theme == null && entry.themeHash == 0 || theme != null && entry.themeHash == theme.hashCode())
                ) {
                    found = entry.value
                } else {
                    entries.remove(resId)
                }
            }
        }
        found
    }

    if (cached != null) {
        return cached
    }

    // The TypedValue is reused from tempTypedValue and is created and stored there on first use.
    val value = ResourcesCompat.tempTypedValue.get()
        ?: TypedValue().also { ResourcesCompat.tempTypedValue.set(it) }
    // Passing true resolves references, so value.type describes the final value rather than a
    // reference to it.
    resources.getValue(resId, value, true)

    // Plain color values are not inflated from XML. They fall through to ResourcesCompatApi23Impl below.
    if (value.type < TypedValue.TYPE_FIRST_COLOR_INT
        || value.type > TypedValue.TYPE_LAST_COLOR_INT
    ) {
        val xml = resources.getXml(resId)
        try {
            csl = ColorStateListInflaterCompat.createFromXml(resources, xml, theme)
        } catch (e: Exception) {
            Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e)
        }
    }
    // Only lists inflated from XML are cached. Plain colors and failed inflations go to
    // ResourcesCompatApi23Impl on every call.
    if (csl != null) {
        synchronized(ResourcesCompat.colorStateCacheLock) {
            val cache = ResourcesCompat.colorStateCaches
            var entries = cache[key]
            if (entries == null) {
                entries = SparseArray()
                cache[key] = entries
            }
            // The entry records the configuration and theme at insert time, which the lookup above
            // compares later; append replaces any entry already stored for resId.
            entries.append(resId, ColorStateListCacheEntry(csl, key.resources.configuration, theme))
        }
    } else {
        csl = ResourcesCompatApi23Impl.getColorStateList(resources, resId, theme)
    }
    return csl
}

/**
 * True for any byte that is not a UTF-8 continuation byte: as signed bytes 0x80..0xBF are
 * -128..-65, so 0xBF (-65) gives false while 0xC3 (-61) and 'A' (65) give true.
 */
fun Byte.isUtf8LeadByte() = this > -65

/**
 * Forwards to LoggableLogger at error level, with the receiver as the source.
 */
fun app.logging.Loggable.logError(message: String, throwable: Throwable?) {
    app.logging.LoggableLogger.error(this, message, throwable)
}

fun app.logging.Loggable.logMessage(message: String) {
    app.logging.LoggableLogger.info(this, message)
}

/**
 * Logs at warn level, not info, and passes null as the throwable.
 */
fun app.logging.Loggable.logMessageNoThrowable(message: String) {
    app.logging.LoggableLogger.warn(this, message, null)
}

/**
 * [runSafely] is a wrapper for safety calls, including nullity checks, illegalArguments and other runtime
 * exceptions to be caught.
 * @param defaultValue is returned in case of [block] fail
 * @param block is some operation, which might contain dangerous operations with unknown errors
 */
fun runSafely(defaultValue: Serializable, block: () -> Any?): Any? =
    runCatching { block() }.getOrElse { throwable ->
        try {
            // Failures inside logging are caught too, so a broken logger cannot make this wrapper
            // throw; only the logging error's message is printed.
            app.logging.ErrorLogger.error(AppContainer, "Mindbox caught unhandled error", throwable)
        } catch (loggingError: Throwable) {
            println(loggingError.message)
        }
        // On success the block's own result is returned, typed Any?, and on any throwable
        // defaultValue is returned instead.
        defaultValue
    }

/**
 * [runSafely] is a wrapper for safety calls, including nullity checks, illegalArguments and other runtime
 * exceptions to be caught.
 * @param block is some operation, which might contain dangerous operations with unknown errors
 */
@JvmName("runSafelyUnit")
fun runSafely(block: () -> Unit) {
    // Same catch-and-log path as the overload above but returns nothing; every Throwable from
    // block is swallowed after logging.
    runCatching { block() }.onFailure { throwable ->
        try {
            app.logging.ErrorLogger.error(AppContainer, "Mindbox caught unhandled error", throwable)
        } catch (loggingError: Throwable) {
            println(loggingError.message)
        }
    }
}

/**
 * [runSuspendSafely] is a wrapper for safety calls, including nullity checks, illegalArguments and other runtime
 * exceptions to be caught.
 * @param block is some operation, which might contain dangerous operations with unknown errors
 */
suspend fun runSuspendSafely(block: suspend () -> Unit) {
    // Delegates to LoggingExceptionHandler, passing a fallback that yields Unit.
    cloud.mindbox.mobile_sdk.utils.LoggingExceptionHandler.instance.runSuspendingOrElse(block, { Unit })
}

/**
 * Values that are already NonSerializableMemoizingSupplier or MemoizingSupplier are returned as
 * they are. Any other value is wrapped, in MemoizingSupplier if it is Serializable and in
 * NonSerializableMemoizingSupplier if not.
 */
fun ValueSupplier.memoize(): ValueSupplier = when {
    this is NonSerializableMemoizingSupplier -> this
    this is MemoizingSupplier -> this
    // The MemoizingSupplier check comes before this Serializable check, so an existing
    // MemoizingSupplier is never wrapped a second time even if it is Serializable.
    this is Serializable -> MemoizingSupplier(this)
    else -> NonSerializableMemoizingSupplier(this)
}

fun reportRxError(throwable: Throwable?) {
    // A null throwable is replaced with a NullPointerException, so a non-null value is always
    // reported.
    val throwableNotNull = throwable ?: NullPointerException(
        "onError called with null. Null values are generally not allowed " +
            "in 2.x operators and sources."
    )
    // The listed types are reported unchanged. Every other throwable is wrapped in UndeliverableException first.
    val throwableToReport =
        if (throwableNotNull !is OnErrorNotImplementedException &&
            throwableNotNull !is MissingBackpressureException &&
            throwableNotNull !is IllegalStateException &&
            throwableNotNull !is NullPointerException &&
            throwableNotNull !is IllegalArgumentException &&
            throwableNotNull !is CompositeException
        ) {
            UndeliverableException(throwableNotNull)
        } else {
            throwableNotNull
        }
    // After printing, the error is handed straight to the current thread's uncaught-exception
    // handler rather than thrown; getUncaughtExceptionHandler falls back to the thread's
    // ThreadGroup when no handler is set.
    throwableToReport.printStackTrace()
    val currentThread = Thread.currentThread()
    currentThread.uncaughtExceptionHandler.uncaughtException(currentThread, throwableToReport)
}

fun View.setOnBackPressedDispatcherOwner(dispatcherOwner: androidx.activity.OnBackPressedDispatcherOwner?) {
    // Stores the owner as a view tag under a fixed id; passing null clears the tag.
    setTag(R.id.view_tree_on_back_pressed_dispatcher_owner, dispatcherOwner)
}

fun setUpFlutterAssetManager(
    binaryMessenger: BinaryMessenger,
    api: FlutterAssetManagerHostApi?
) {
    // A null api gives a null registrar and so the default codec.
    val registrar = api?.registrar
    // The registrar's codec is used when there is one. Otherwise StandardMessageCodec(1) is used.
    val codec: MessageCodec = if (registrar != null) registrar.codec() else StandardMessageCodec(1)

    val instanceAssetManagerChannel = BasicMessageChannel(
        binaryMessenger,
        "dev.flutter.pigeon.webview_flutter_android.FlutterAssetManager.instance",
        codec,
        null,
    )
    if (api != null) {
        // The integer passed to FlutterAssetManagerChannelHandler differs per channel (0 instance, 1
        // list, 2 getAssetFilePathByName), so it must stay paired with the channel name.
        instanceAssetManagerChannel.setMessageHandler(
            FlutterAssetManagerChannelHandler(
                api,
                0
            )
        )
    } else {
        // A null api clears the handler here and on the other two channels, so calling with null
        // unregisters all three.
        instanceAssetManagerChannel.setMessageHandler(null)
    }

    val listAssetManagerChannel = BasicMessageChannel(
        binaryMessenger,
        "dev.flutter.pigeon.webview_flutter_android.FlutterAssetManager.list",
        codec,
        null,
    )
    if (api != null) {
        listAssetManagerChannel.setMessageHandler(
            FlutterAssetManagerChannelHandler(
                api,
                1
            )
        )
    } else {
        listAssetManagerChannel.setMessageHandler(null)
    }

    val getAssetFilePathByNameAssetManagerChannel = BasicMessageChannel(
        binaryMessenger,
        "dev.flutter.pigeon.webview_flutter_android.FlutterAssetManager.getAssetFilePathByName",
        codec,
        null,
    )
    if (api != null) {
        getAssetFilePathByNameAssetManagerChannel.setMessageHandler(
            FlutterAssetManagerChannelHandler(
                api,
                2
            )
        )
    } else {
        getAssetFilePathByNameAssetManagerChannel.setMessageHandler(null)
    }
}

/**
 * Cache of the loader for the whole process; once non-null it is returned with no further lookup.
 */
@get:JvmName("getDynamiteClassLoaderValue")
var dynamiteClassLoader: ClassLoader? = null
/**
 * The loader thread found or started by getDynamiteClassLoader, cached so that later calls skip
 * the thread-group search.
 */
var dynamiteLoaderThread: Thread? = null

@Synchronized
fun getDynamiteClassLoader(): ClassLoader? {
    if (dynamiteClassLoader == null) {
        var dynamiteLoaderThreadLocal: Thread? = dynamiteLoaderThread
        var loader: ClassLoader? = null
        if (dynamiteLoaderThreadLocal == null) {
            // The loader thread is sought under the main thread's ThreadGroup; if that group is
            // null, no search runs and the thread stays null.
            val mainThreadGroup: ThreadGroup? = Looper.getMainLooper()
                .getThread()
                .getThreadGroup()
            if (mainThreadGroup != null) {
                // Locks on the Void class object, a monitor shared with any code in the process
                // that synchronizes on it.
                synchronized(Void::class.java) {
                    // Reuse the existing loader thread if there is one, otherwise start a new one
                    try {
                        // Array sizes come from active counts taken beforehand, so enumerate may
                        // leave trailing nulls, which the name checks skip, and groups or threads
                        // added after the count are not seen.
                        val groups =
                            arrayOfNulls<ThreadGroup>(mainThreadGroup.activeGroupCount())
                        mainThreadGroup.enumerate(groups)
                        val group = groups.firstOrNull { "dynamiteLoader" == it?.name }
                            ?: ThreadGroup(mainThreadGroup, "dynamiteLoader")
                        val threads = arrayOfNulls<Thread>(group.activeCount())
                        group.enumerate(threads)
                        dynamiteLoaderThreadLocal = threads.firstOrNull { "GmsDynamite" == it?.name }
                        if (dynamiteLoaderThreadLocal == null) {
                            val newThread = DynamiteLoaderThread(group, "GmsDynamite")
                            dynamiteLoaderThreadLocal = newThread
                            // A thread started here has a null context class loader, so the read
                            // below gives null unless something has set a loader on that thread by
                            // then.
                            newThread.contextClassLoader = null
                            newThread.start()
                        }
                    } catch (securityException: SecurityException) {
                        Log.w(
                            "DynamiteLoaderV2CL",
                            "Failed to enumerate thread/threadgroup " + securityException.message
                        )
                    }
                }
            }
            // Stored even when null, so a failed search is retried on the next call.
            dynamiteLoaderThread = dynamiteLoaderThreadLocal
        }
        val thread = dynamiteLoaderThreadLocal
        if (thread != null) {
            // The context class loader is read while holding the thread's monitor.
            synchronized(thread) {
                try {
                    loader = thread.contextClassLoader
                } catch (securityException: SecurityException) {
                    Log.w(
                        "DynamiteLoaderV2CL",
                        "Failed to get thread context classloader " + securityException.message
                    )
                }
            }
        }
        // A null loader is stored as null, so the next call repeats the read while reusing the
        // cached thread.
        dynamiteClassLoader = loader
    }
    return dynamiteClassLoader
}

/**
 * Turns each value into a string leniently and substitutes them into the template "expected a
 * non-null reference"; that template has no %s, so the loop breaks at once and all values are
 * appended in brackets, e.g. ("a", null) gives "expected a non-null reference [a, null]", while no
 * values give the template alone.
 */
fun formatMessageTemplate(vararg values: Any?): String {
    val length = values.size
    @Suppress("UNCHECKED_CAST")
    val args = values as Array<Any?>
    for (nextIndex in 0..<length) {
        val obj = values[nextIndex]
        val objectToString: String = if (obj == null) {
            "null"
        } else {
            // If toString throws, the value is shown as "<class@hexIdentityHash threw
            // ExceptionClass>" and the exception is logged at WARNING, so one bad value does not
            // fail the whole message.
            try {
                obj.toString()
            } catch (e: Exception) {
                // Default toString() behavior - see Object.toString()
                val objectDescription = StringConcat.concat(
                    obj.javaClass.name,
                    "@",
                    Integer.toHexString(System.identityHashCode(obj))
                )
                Logger.getLogger("com.google.common.base.Strings")
                    .logp(
                        Level.WARNING,
                        "com.google.common.base.Strings",
                        "lenientToString",
                        "Exception during lenientFormat for $objectDescription",
                        e
                    )
                "<$objectDescription threw ${e.javaClass.name}>"
            }
        }
        args[nextIndex] = objectToString
    }

    // start substituting the arguments into the '%s' placeholders
    val builder = StringBuilder(16 * length + "expected a non-null reference".length)
    var templateStart = 0
    var i = 0
    while (i < args.size) {
        val placeholderStart = "expected a non-null reference".indexOf("%s", templateStart)
        if (placeholderStart == -1) {
            break
        }
        builder.append("expected a non-null reference", templateStart, placeholderStart)
        builder.append(args[i++])
        templateStart = placeholderStart + 2
    }
    builder.append("expected a non-null reference", templateStart, "expected a non-null reference".length)

    // if we run out of placeholders, append the extra args in square braces
    if (i < args.size) {
        builder.append(" [")
        builder.append(args[i++])
        while (i < args.size) {
            builder.append(", ")
            builder.append(args[i++])
        }
        builder.append(']')
    }

    return builder.toString()
}

/**
 * Must be assigned before cameraUpdateFactoryHelper is read.
 */
var cameraUpdateFactory: CameraUpdateFactoryDelegate? = null

val cameraUpdateFactoryHelper: CameraUpdateFactoryDelegate?
    get() {
        // Copying to a local keeps the checked value and the returned value the same even if the
        // var changes in between.
        val factory = cameraUpdateFactory
        // Throws when the factory is unset, so despite its nullable type this getter only ever
        // returns a non-null value.
        Preconditions.checkNotNull(factory, "CameraUpdateFactory is not initialized")
        return factory
    }
