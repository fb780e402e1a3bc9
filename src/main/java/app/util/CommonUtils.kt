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

import hb.q_2
import hb.r
import hb.s_2

import j0.k
import j0.l_2
import j0.n_2

import java.io.ByteArrayInputStream
import java.io.Closeable
import java.io.IOException
import java.io.Serializable
import java.util.concurrent.Callable
import java.util.logging.Level
import java.util.logging.Logger

import li.m_2

import o.n2_2

import s1.e0_2

import wg.o_2

import y9.b0_2

import zh.v_2

/**
 * The callable must return a non-null m_2. Any failure is passed through dj.d_2.c and rethrown,
 * including the null check and a failed cast.
 */
fun createScheduler(callable: Callable<*>): m_2 {
    try {
        val result = callable.call()
        ri.a_2.a(result, "Scheduler Callable result can't be null")
        return result as m_2
    } catch (e: Throwable) {
        throw dj.d_2.c(e)
    }
}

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
 * Only IOException is swallowed. Any other exception from close still propagates.
 */
fun Closeable?.closeQuietly() {
    if (this != null && this is Closeable) {
        try {
            this.close()
        } catch (_: IOException) {
        }
    }
}

@Throws(IOException::class)
fun decodeOrientedBitmap(imageSize: Int, imageData: ByteArray): Bitmap {
    // Only the first imageSize bytes are decoded, but the EXIF data is read from the whole array.
    val tempBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageSize, null)
        ?: throw e0_2.a(IllegalStateException(), "Could not decode image data")
    val exif = ByteArrayInputStream(imageData).use { inputStream ->
        i1.h_2(inputStream)
    }
    val attribute = exif.c("Orientation")
    // A missing or non-numeric Orientation tag counts as 1, which leaves the bitmap unrotated.
    val orientation = if (attribute != null) {
        try {
            attribute.h(exif.g)
        } catch (_: NumberFormatException) {
            1
        }
    } else {
        1
    }
    // These are EXIF Orientation values. Value 6 gives 90 degrees, and 1, 2 or any unknown value
    // gives no rotation.
    val rotation = when (orientation) {
        3, 4 -> 180
        5, 8 -> 270
        6, 7 -> 90
        else -> 0
    }
    if (rotation != 0) {
        val rotationMatrix = Matrix()
        rotationMatrix.postRotate(rotation.toFloat())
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
        // With no rotation, the decoded bitmap itself is returned, not a copy.
        return tempBitmap
    }
}

/**
 * True when current equals match, or when one outer pair of parentheses wrapping all of current,
 * once stripped and trimmed, equals match. For example, "( abc )" matches "abc".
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
                // If depth returns to 0 before the last character, the first "(" doesn't wrap the
                // whole string. For example, "(a)(b)" returns false here.
                braceDepth--
                if (braceDepth == 0 && index != current.lastIndex) {
                    return false
                }
            }
        }
    }
    // A nonzero depth means the parentheses are unbalanced, as in "(a", so the result is false.
    if (braceDepth == 0) {
        val strippedRegex = current.substring(1, current.length - 1)
        // Only one pair is stripped, so "((a))" against "a" compares "(a)" and fails. Only current
        // is trimmed, never match.
        return strippedRegex.trim() == match
    }
    return false
}

fun Context.drawable(resId: Int): Drawable? = n2_2.b().c(this, resId)

fun Context.getCachedColorStateList(resId: Int): ColorStateList? {
    val context = this
    val resources = context.resources
    val theme = context.theme

    val key = l_2(resources, theme)
    var csl: ColorStateList? = null

    // Look up the cached entry; drop it when the configuration or theme no longer match
    val cached: ColorStateList? = synchronized(n_2.c) {
        val entries = n_2.b[key] as SparseArray<k>?
        var found: ColorStateList? = null
        if (entries != null && entries.size() > 0) {
            val entry = entries.get(resId)
            if (entry != null) {
                // A cached entry is reused only while the configuration is equal and the stored
                // theme hash matches, with 0 standing for no theme.
                if (entry.b.equals(resources.configuration) &&
                    (theme == null && entry.c == 0 || theme != null && entry.c == theme.hashCode())
                ) {
                    found = entry.a
                } else {
                    // A stale entry is removed so the fresh inflation below can replace it.
                    entries.remove(resId)
                }
            }
        }
        found
    }

    if (cached != null) {
        return cached
    }

    val value = n_2.a.get() ?: TypedValue().also { n_2.a.set(it) }
    resources.getValue(resId, value, true)

    // Plain color values are not inflated from XML. They fall through to j0.j_2.b below.
    if (value.type < TypedValue.TYPE_FIRST_COLOR_INT
        || value.type > TypedValue.TYPE_LAST_COLOR_INT
    ) {
        val xml = resources.getXml(resId)
        try {
            csl = j0.c_2.a(resources, xml, theme)
        } catch (e: Exception) {
            Log.w("ResourcesCompat", "Failed to inflate ColorStateList, leaving it to the framework", e)
        }
    }
    // Only lists inflated from XML are cached. Plain colors and failed inflations go to j0.j_2.b
    // on every call.
    if (csl != null) {
        synchronized(n_2.c) {
            val cache = n_2.b
            var entries = cache[key] as SparseArray<k>?
            if (entries == null) {
                entries = SparseArray()
                cache[key] = entries
            }
            entries.append(resId, k(csl, key.a.configuration, theme))
        }
    } else {
        csl = j0.j_2.b(resources, resId, theme)
    }
    return csl
}

/**
 * Bytes are signed, so continuation bytes 0x80..0xBF are -128..-65. Anything above -65 is ASCII or
 * a lead byte.
 */
fun Byte.isUtf8LeadByte() = this > -65

fun v6.b_2.logError(message: String, throwable: Throwable?) {
    mf.l_2.p(this, message, throwable)
}

fun v6.b_2.logMessage(message: String) {
    mf.l_2.q(this, message)
}

fun v6.b_2.logMessageNoThrowable(message: String) {
    mf.l_2.r(this, message, null)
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
            // A failure while logging is caught and printed, so the failure path never throws.
            v6.e_2.d(AppContainer, "Mindbox caught unhandled error", throwable)
        } catch (loggingError: Throwable) {
            println(loggingError.message)
        }
        // runCatching catches every Throwable, so any failure of block yields defaultValue.
        defaultValue
    }

/**
 * [runSafely] is a wrapper for safety calls, including nullity checks, illegalArguments and other runtime
 * exceptions to be caught.
 * @param block is some operation, which might contain dangerous operations with unknown errors
 */
@JvmName("runSafelyUnit")
fun runSafely(block: () -> Unit) {
    runCatching { block() }.onFailure { throwable ->
        try {
            v6.e_2.d(AppContainer, "Mindbox caught unhandled error", throwable)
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
    cloud.mindbox.mobile_sdk.utils.e_2.a.d(block, { Unit })
}

/**
 * Values that are already s_2 or r are returned as they are. Any other value is wrapped, in r if
 * it is Serializable and in s_2 if not.
 */
fun q_2.toFlowable(): q_2 = when {
    this is s_2 -> this
    this is r -> this
    this is Serializable -> r(this)
    else -> s_2(this)
}

fun reportRxError(throwable: Throwable?) {
    // A null error is replaced by an NPE so the handler always receives a throwable.
    val throwableNotNull = throwable ?: NullPointerException(
        "onError called with null. Null values are generally not allowed " +
            "in 2.x operators and sources."
    )
    // The listed types are reported unchanged. Every other throwable is wrapped in db.b_2 first.
    val throwableToReport =
        if (throwableNotNull !is oi.d_2 &&
            throwableNotNull !is oi.c_2 &&
            throwableNotNull !is IllegalStateException &&
            throwableNotNull !is NullPointerException &&
            throwableNotNull !is IllegalArgumentException &&
            throwableNotNull !is oi.b_2
        ) {
            db.b_2(throwableNotNull)
        } else {
            throwableNotNull
        }
    throwableToReport.printStackTrace()
    val currentThread = Thread.currentThread()
    currentThread.uncaughtExceptionHandler.uncaughtException(currentThread, throwableToReport)
}

fun View.setOnBackPressedDispatcherOwner(dispatcherOwner: androidx.activity.OnBackPressedDispatcherOwner?) {
    setTag(R.id.view_tree_on_back_pressed_dispatcher_owner, dispatcherOwner)
}

fun setUpFlutterAssetManager(
    binaryMessenger: gh.f_2,
    api: zh.m_2?
) {
    val registrar = api?.a
    // The registrar's codec is used when there is one. Otherwise uh.c_2(1) is used.
    val codec: gh.n_2 = if (registrar != null) registrar.j() else uh.c_2(1)

    val instanceAssetManagerChannel = ge.x_2(
        binaryMessenger,
        "dev.flutter.pigeon.webview_flutter_android.FlutterAssetManager.instance",
        codec,
        null,
    )
    if (api != null) {
        // The integer passed to v_2 differs per channel (0 instance, 1 list, 2
        // getAssetFilePathByName), so it must stay paired with the channel name.
        instanceAssetManagerChannel.y(
            v_2(
                api,
                0
            )
        )
    } else {
        instanceAssetManagerChannel.y(null)
    }

    val listAssetManagerChannel = ge.x_2(
        binaryMessenger,
        "dev.flutter.pigeon.webview_flutter_android.FlutterAssetManager.list",
        codec,
        null,
    )
    if (api != null) {
        listAssetManagerChannel.y(
            v_2(
                api,
                1
            )
        )
    } else {
        listAssetManagerChannel.y(null)
    }

    val getAssetFilePathByNameAssetManagerChannel = ge.x_2(
        binaryMessenger,
        "dev.flutter.pigeon.webview_flutter_android.FlutterAssetManager.getAssetFilePathByName",
        codec,
        null,
    )
    if (api != null) {
        getAssetFilePathByNameAssetManagerChannel.y(
            v_2(
                api,
                2
            )
        )
    } else {
        getAssetFilePathByNameAssetManagerChannel.y(null)
    }
}

@get:JvmName("getDynamiteClassLoaderValue")
var dynamiteClassLoader: ClassLoader? = null
var dynamiteLoaderThread: Thread? = null

/**
 * A non-null loader is cached for later calls. A null result is not kept, so the next call tries
 * again.
 */
@Synchronized
fun getDynamiteClassLoader(): ClassLoader? {
    if (dynamiteClassLoader == null) {
        var dynamiteLoaderThreadLocal: Thread? = dynamiteLoaderThread
        var loader: ClassLoader? = null
        if (dynamiteLoaderThreadLocal == null) {
            val mainThreadGroup: ThreadGroup? = Looper.getMainLooper()
                .getThread()
                .getThreadGroup()
            if (mainThreadGroup != null) {
                // This lock is on Void's class object, so it is shared with any other code that
                // locks the same object.
                synchronized(Void::class.java) {
                    // Reuse the existing loader thread if there is one, otherwise start a new one
                    try {
                        val groups =
                            arrayOfNulls<ThreadGroup>(mainThreadGroup.activeGroupCount())
                        mainThreadGroup.enumerate(groups)
                        // An existing "dynamiteLoader" group and "GmsDynamite" thread are reused,
                        // so repeated calls don't start extra threads.
                        val group = groups.firstOrNull { "dynamiteLoader" == it?.name }
                            ?: ThreadGroup(mainThreadGroup, "dynamiteLoader")
                        val threads = arrayOfNulls<Thread>(group.activeCount())
                        group.enumerate(threads)
                        dynamiteLoaderThreadLocal = threads.firstOrNull { "GmsDynamite" == it?.name }
                        if (dynamiteLoaderThreadLocal == null) {
                            val newThread = aj.k(group, "GmsDynamite")
                            dynamiteLoaderThreadLocal = newThread
                            // The context class loader is cleared before start, so the thread
                            // begins with a null loader.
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
            // The thread is stored even when it is still null after a SecurityException, so a
            // later call enumerates again.
            dynamiteLoaderThread = dynamiteLoaderThreadLocal
        }
        val thread = dynamiteLoaderThreadLocal
        if (thread != null) {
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
        dynamiteClassLoader = loader
    }
    return dynamiteClassLoader
}

/**
 * The template has no "%s", so every argument is appended in brackets. For example, (1, "x") gives
 * "expected a non-null reference [1, x]".
 */
fun formatMessageTemplate(vararg os: Any?): String {
    val length = os.size
    @Suppress("UNCHECKED_CAST")
    val args = os as Array<Any?>
    for (nextIndex in 0..<length) {
        val obj = os[nextIndex]
        val objectToString: String = if (obj == null) {
            "null"
        } else {
            // A throwing toString is logged and replaced by class@hash text, so one bad argument
            // doesn't abort the message.
            try {
                obj.toString()
            } catch (e: Exception) {
                // Default toString() behavior - see Object.toString()
                val objectDescription = o_2.e(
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

var cameraUpdateFactory: ua.d_2? = null

val cameraUpdateFactoryHelper: ua.d_2?
    get() {
        val factory = cameraUpdateFactory
        b0_2.j(factory, "CameraUpdateFactory is not initialized")
        return factory
    }
