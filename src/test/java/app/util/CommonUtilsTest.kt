/*
 * Robolectric tests of the app.util helpers, each test calling one helper group against an
 * Application context and asserting its results, exact exception messages or log output. Several
 * helpers keep global state: the logger level, the dynamite loader thread and class loader, and
 * the camera update factory. The @After method resets all of these after every test, so no test
 * sees values left by another. Log assertions read Robolectric's ShadowLog, which collects the Log
 * calls made during the test.
 */
package app.util

import android.app.Application
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import app.logging.AppLogger
import app.logging.LogLevel
import com.belnefen.android.R
import com.google.android.gms.maps.CameraUpdateFactoryDelegate
import com.google.common.base.MemoizingSupplier
import com.google.common.base.NonSerializableMemoizingSupplier
import com.google.common.base.ValueSupplier
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugins.webviewflutter.FlutterAssetManagerHostApi
import io.reactivex.Scheduler
import io.reactivex.exceptions.UndeliverableException
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.IOException
import java.io.Serializable
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CommonUtilsTest {
    private val context: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Runs the block, requires a NullPointerException, and returns its message so tests can
     * compare the exact text a helper throws.
     */
    private fun npeMessage(block: () -> Unit) = assertThrows(NullPointerException::class.java, block).message

    @After
    fun reset() {
        // Puts ERROR back after tests such as logExtensions raise the level to VERBOSE. The loader
        // thread is interrupted before its reference is dropped, so the thread started by
        // getDynamiteClassLoader is not left running unreferenced.
        AppLogger.level = LogLevel.ERROR
        dynamiteLoaderThread?.interrupt()
        dynamiteLoaderThread = null
        dynamiteClassLoader = null
        cameraUpdateFactory = null
    }

    @Test
    fun schedulerResultChecked() {
        // Only the identity of this scheduler is checked through createScheduler, so its worker is
        // never needed.
        val scheduler = object : Scheduler() {
            override fun createWorker(): Scheduler.Worker = throw UnsupportedOperationException()
        }
        assertSame(scheduler, createScheduler { scheduler })
        // A null result gives a NullPointerException with this text. A checked exception comes
        // back wrapped in a RuntimeException as its cause. A non-Scheduler value fails the cast.
        assertEquals("Scheduler Callable result can't be null", npeMessage { createScheduler { null } })
        val io = IOException()
        assertSame(io, assertThrows(RuntimeException::class.java) { createScheduler { throw io } }.cause)
        assertThrows(ClassCastException::class.java) { createScheduler { "x" } }
    }

    @Test
    fun nullReturnsRejected() {
        // Both checks reject null, with messages that name the kind of method: component or
        // @Provides.
        assertEquals("Cannot return null from a non-@Nullable component method", npeMessage { checkComponentReturn(null) })
        assertEquals("Cannot return null from a non-@Nullable @Provides method", npeMessage { checkProvidesReturn(null) })
    }

    @Test
    fun closeSwallowsIOException() {
        // An IOException from close is swallowed and a null receiver is accepted, but other
        // exceptions such as IllegalStateException still propagate.
        Closeable { throw IOException() }.closeQuietly()
        (null as Closeable?).closeQuietly()
        assertThrows(IllegalStateException::class.java) { Closeable { throw IllegalStateException() }.closeQuietly() }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun bitmapTurnedByExif() {
        // A 40 by 20 JPEG made at run time. Native graphics mode lets the real Bitmap encoder and
        // decoder run here.
        val jpeg = ByteArrayOutputStream().also {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }.toByteArray()
        val plain = decodeOrientedBitmap(jpeg.size, jpeg)
        assertEquals(40 to 20, plain.width to plain.height)
        // APP1 "Exif", big-endian TIFF, one entry: Orientation (0x112) SHORT 6.
        val exif = byteArrayOf(-1, -31, 0, 34, 69, 120, 105, 102, 0, 0, 77, 77, 0, 42, 0, 0, 0, 8, 0, 1, 1, 18, 0, 3, 0, 0, 0, 1, 0, 6, 0, 0, 0, 0, 0, 0)
        // The APP1 segment is spliced in after the first two bytes, the JPEG start marker, so the
        // decoder reads it before the image data. The decoded bitmap then comes back with width
        // and height swapped, 20 by 40.
        val oriented = jpeg.copyOfRange(0, 2) + exif + jpeg.copyOfRange(2, jpeg.size)
        val turned = decodeOrientedBitmap(oriented.size, oriented)
        assertEquals(20 to 40, turned.width to turned.height)
        // Three bytes that are not an image make the helper throw IllegalStateException instead of
        // returning a bitmap.
        assertThrows(IllegalStateException::class.java) { decodeOrientedBitmap(3, byteArrayOf(1, 2, 3)) }
    }

    @Test
    fun wrappedMatch() {
        // Text matches when it is equal, or when one outer pair of parentheses and the spaces
        // inside it are stripped, so "()" matches the empty string.
        assertTrue(isWrappedMatch("abc", "abc") && isWrappedMatch("( abc )", "abc") && isWrappedMatch("()", ""))
        // Stripping happens only when the first and last parentheses form one pair, and only one
        // layer is removed. So "(a)(b)" and "((a))" fail, as does the unclosed "(a".
        assertFalse(isWrappedMatch("(a)(b)", "a)(b") || isWrappedMatch("((a))", "a") || isWrappedMatch("(a", "a"))
        assertFalse(isWrappedMatch("", "x"))
    }

    @Test
    fun drawableAndColorStateList() {
        assertNotNull(context.drawable(android.R.drawable.ic_delete))
        // A plain colour resource yields a list whose default colour is white, which is -1 as a
        // signed ARGB int.
        assertEquals(-1, context.getCachedColorStateList(android.R.color.white)!!.defaultColor)
        val inflated = context.getCachedColorStateList(android.R.color.primary_text_dark)!!
        // Repeated lookups of a selector return the same cached instance. After the qualifier
        // change to landscape the lookup yields a new instance.
        assertSame(inflated, context.getCachedColorStateList(android.R.color.primary_text_dark))
        RuntimeEnvironment.setQualifiers("+land")
        assertNotSame(inflated, context.getCachedColorStateList(android.R.color.primary_text_dark))
    }

    @Test
    fun utf8LeadBytes() {
        // Single-byte characters and multi-byte starters such as 0xC3 are lead bytes. UTF-8
        // continuation bytes, 0x80 through 0xBF, are not.
        assertTrue(0x41.toByte().isUtf8LeadByte() && 0xC3.toByte().isUtf8LeadByte())
        assertFalse(0x80.toByte().isUtf8LeadByte() || 0xBF.toByte().isUtf8LeadByte())
    }

    @Test
    fun logExtensions() {
        // VERBOSE is set first so no level filter hides the three messages. The expected types
        // show that logError writes at ERROR, logMessage at INFO and logMessageNoThrowable at
        // WARN.
        AppLogger.level = LogLevel.VERBOSE
        val receiver = object : app.logging.Loggable {}
        receiver.logError("e", null)
        receiver.logMessage("i")
        receiver.logMessageNoThrowable("w")
        val lines = ShadowLog.getLogs().filter { it.msg in setOf("e", "i", "w") }
        assertEquals(listOf(Log.ERROR, Log.INFO, Log.WARN), lines.map { it.type })
    }

    @Test
    fun runSafelyForms() {
        assertEquals(42, runSafely(0) { 42 })
        // The defaulted form returns the block's value, or the given default when the block
        // throws. The other forms swallow the exception. Each of the three failures logs one ERROR
        // line with the fixed prefix, hence the count of 3.
        assertEquals(0, runSafely(0) { error("x") })
        var ran = false
        runSafely { ran = true; error("y") }
        assertTrue(ran)
        runBlocking { runSuspendSafely { error("z") } }
        assertEquals(3, ShadowLog.getLogs().count { it.type == Log.ERROR && it.msg.startsWith("Mindbox caught unhandled error") })
    }

    @Test
    fun suppliersWrappedOnce() {
        val plain = object : ValueSupplier {}
        // The wrapper type depends on whether the supplier is Serializable. The original becomes
        // the delegate, and an existing memoizing supplier is returned as is instead of being
        // wrapped twice.
        val memo = plain.memoize() as NonSerializableMemoizingSupplier
        assertSame(plain, memo.delegate)
        assertSame(memo, memo.memoize())
        val serializable = object : ValueSupplier, Serializable {}
        val memoSerializable = serializable.memoize() as MemoizingSupplier
        assertSame(serializable, memoSerializable.delegate)
        assertSame(memoSerializable, memoSerializable.memoize())
    }

    @Test
    fun rxErrorsReachThreadHandler() {
        val thread = Thread.currentThread()
        // The handler is swapped for a recorder, then restored before the assertions, so a failing
        // assertion cannot leave the recorder installed.
        val saved = thread.uncaughtExceptionHandler
        val got = mutableListOf<Throwable>()
        thread.setUncaughtExceptionHandler { _, e -> got += e }
        val (io, state) = IOException() to IllegalStateException()
        listOf(io, state, null).forEach(::reportRxError)
        thread.uncaughtExceptionHandler = saved
        // An IOException arrives wrapped in UndeliverableException and an IllegalStateException
        // arrives unchanged. Null is replaced by an exception whose message begins "onError called
        // with null.".
        assertSame(io, (got[0] as UndeliverableException).cause)
        assertSame(state, got[1])
        assertTrue(got[2].message!!.startsWith("onError called with null."))
    }

    @Test
    fun backPressedOwnerTag() {
        val view = View(context)
        val owner = object : androidx.activity.OnBackPressedDispatcherOwner {}
        view.setOnBackPressedDispatcherOwner(owner)
        // The owner is stored as a view tag under the view-tree id, and a null owner clears that
        // tag.
        assertSame(owner, view.getTag(R.id.view_tree_on_back_pressed_dispatcher_owner))
        view.setOnBackPressedDispatcherOwner(null)
        assertNull(view.getTag(R.id.view_tree_on_back_pressed_dispatcher_owner))
    }

    @Test
    fun flutterAssetChannels() {
        val messenger = BinaryMessenger()
        val codec = StandardMessageCodec(1)
        // Sends the encoded arguments on the named channel and returns the decoded reply. The
        // starting 0 is returned if the callback never runs, so a null result means a reply
        // arrived and decoded to null.
        fun call(method: String, args: List<Any?>): Any? {
            var answer: Any? = 0
            val channel = "dev.flutter.pigeon.webview_flutter_android.FlutterAssetManager.$method"
            messenger.send(channel, codec.encode(args)) { answer = codec.decode(it) }
            return answer
        }
        setUpFlutterAssetManager(messenger, FlutterAssetManagerHostApi(null, context.assets))
        // With a host API registered, the list channel answers with a one-element list holding the
        // folder's asset names.
        assertEquals(listOf(context.assets.list("images")!!.toList()), call("list", listOf(0L, "images")))
        setUpFlutterAssetManager(messenger, null)
        // The elvis chain passes only if all three channels reply null after setup with a null
        // API.
        assertNull(call("instance", listOf(0L)) ?: call("list", listOf(0L, "")) ?: call("getAssetFilePathByName", listOf(0L, "a")))
    }

    @Test
    fun oneDynamiteThread() {
        // The first call starts the loader thread and returns null, because the thread has no
        // context class loader yet.
        assertNull(getDynamiteClassLoader())
        val thread = dynamiteLoaderThread!!
        assertTrue(thread.isAlive && thread.name == "GmsDynamite" && thread.threadGroup!!.name == "dynamiteLoader")
        // With the field cleared, the next call finds the running thread again rather than
        // starting a second one.
        dynamiteLoaderThread = null
        assertNull(getDynamiteClassLoader())
        assertSame(thread, dynamiteLoaderThread)
        val loader = javaClass.classLoader
        thread.contextClassLoader = loader
        // Once the thread has a context class loader, that loader is returned and kept even after
        // the thread's value is cleared.
        assertSame(loader, getDynamiteClassLoader())
        thread.contextClassLoader = null
        assertSame(loader, getDynamiteClassLoader())
    }

    @Test
    fun templateArguments() {
        val t = "expected a non-null reference"
        // Arguments are appended in brackets after the fixed text, nothing is appended when there
        // are none, and a null argument appears as "null".
        assertEquals("$t [1, x]", formatMessageTemplate(1, "x"))
        assertEquals(t, formatMessageTemplate())
        assertEquals("$t [null]", formatMessageTemplate(null))
        val bad = object { override fun toString(): String = throw RuntimeException() }
        // An argument whose toString throws is shown as class name, hex hash and the thrown
        // exception's class, so formatting does not fail here.
        assertTrue(formatMessageTemplate(bad).matches(Regex("$t \\[<.+@[0-9a-f]+ threw java.lang.RuntimeException>]")))
    }

    @Test
    fun cameraFactoryRequired() {
        // Reading the helper before a factory is set throws with this message. Once a factory is
        // set, that same object is returned.
        assertEquals("CameraUpdateFactory is not initialized", npeMessage { cameraUpdateFactoryHelper })
        val factory = object : CameraUpdateFactoryDelegate {}
        cameraUpdateFactory = factory
        assertSame(factory, cameraUpdateFactoryHelper)
    }
}
