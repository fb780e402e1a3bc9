/*
 * Runs an SDK recording session inside Robolectric against a loopback HTTP stub, then checks what
 * the session writes into its stream folder. Setup starts a server that returns a config allowing
 * recording at 10 fps to every request. It then resets static session fields, posts a sticky
 * battery broadcast, starts the session and waits up to five seconds for it to record. Finally it
 * builds an activity holding a button, a text field and a label. Tests read meta.stream and
 * screens.bin from the folder named by StreamingService.name, and drive the main looper by hand.
 * Teardown clears the window and pixel-copy properties, restores the NTP timeout and stops the
 * server.
 */
package app.garrevel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.job.JobScheduler;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.FrameMetrics;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.FrameMetricsBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowWindow;

import fiam.FiamHolder;
import fiam.FiamManager;
import fiammodel.DismissType;
import popup.PopupState;
import pro.userx.server.model.request.DeviceScreenType;
import pro.userx.server.model.response.VideoQuality;
import sampling.FrameSampler;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordingScreenTest {
    /**
     * The vertical layout puts the button first, so hit testing reports it at view index 0. The
     * label's text "Total" is the title that tap events report for it.
     */
    public static class ScreenActivity extends Activity {
        Button button;
        EditText edit;
        TextView label;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            button = new Button(this);
            button.setText("OK");
            edit = new EditText(this);
            label = new TextView(this);
            label.setText("Total");
            root.addView(button);
            root.addView(edit);
            root.addView(label);
            setContentView(root);
        }
    }

    /**
     * Fragment-like class whose isVisible always returns true. The screenTracking test expects
     * detectScreens to report it as a FRAGMENT screen under its simple name.
     */
    public static class HomeFragment {
        public boolean isVisible() {
            return true;
        }
    }

    /**
     * The list holds a plain Object ahead of HomeFragment. The test still expects HomeFragment to
     * be the reported screen, so the first entry is passed over.
     */
    public static class FragmentManager {
        public List getFragments() {
            return java.util.Arrays.asList(new Object(), new HomeFragment());
        }
    }

    private HttpServer server;
    private ActivityController<ScreenActivity> controller;
    private ScreenActivity activity;

    @Before
    public void startRecording() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Port 0 lets the OS pick a free port, which is read back when the base URL is built
        // below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Every path gets this same body, so config and upload requests all see a success
            // status.
            byte[] body = "{\"status\":\"OK\",\"data\":{\"allowRecordSession\":true,\"fps\":10}}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        // Static state outlives a test: each test starts a fresh session in its own files folder.
        RecordingSession.setStopped(true);
        StreamingService.name = null;
        ScreenTracker.currentScreen = null;
        // Cleared so this session reports battery status again, which
        // batteryFramesTrimMemoryAndBackground checks.
        BatteryStatusReporter.batteryReported.set(false);
        // Time sync points at loopback with a 100 ms timeout, so it fails quickly instead of
        // reaching the network. Teardown puts the timeout back to 30000.
        NtpTimeSync.instance.ntpHost = "127.0.0.1";
        NtpTimeSync.timeoutMillis = 100;
        // Level 25 on a scale of 50 is a 50 percent charge, and the battery test expects
        // "level":"50" in the metadata.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 25).putExtra(BatteryManager.EXTRA_SCALE, 50));
        RecordingSession.start(app, "key", url, url);
        // Polls at most 250 times with 20 ms between checks, about five seconds, before the
        // assertion below fails.
        for (int i = 0; i < 250 && !RecordingSession.isRecording(); i++) {
            Thread.sleep(20);
        }
        assertTrue(RecordingSession.isRecording());
        // setup() takes the activity through create, start and resume, so the tracker already
        // holds it as the current screen when a test begins.
        controller = Robolectric.buildActivity(ScreenActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopServer() {
        System.clearProperty("robolectric.windowManager.useRequestedSize");
        System.clearProperty("robolectric.pixelCopyRenderMode");
        NtpTimeSync.timeoutMillis = 30000;
        server.stop(0);
    }

    /**
     * Reads all of meta.stream for the current stream as text. Callers match exact JSON fragments,
     * so these asserts depend on key order and spacing.
     */
    private static String meta() throws Exception {
        return new String(Files.readAllBytes(new File(StreamingService.getStreamPath(StreamingService.name), "meta.stream").toPath()));
    }

    /**
     * Runs every task due on the main looper without moving the clock forward.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenTracking() throws Exception {
        assertTrue(meta().contains("\"className\":\"ScreenActivity\""));
        assertEquals(DeviceScreenType.ACTIVITY, ScreenTracker.currentScreen.type);
        String before = meta();
        // An empty manual name must leave the metadata untouched.
        ScreenTracker.setManualScreen("");
        assertEquals(before, meta());
        ScreenTracker.setManualScreen("Checkout");
        assertTrue(meta().contains("\"className\":\"Checkout\",\"title\":\"Checkout\",\"screenType\":\"ACTIVITY\",\"manual\":true"));

        // Windows get their requested size and gravity, so the dialog lies inside the screen.
        System.setProperty("robolectric.windowManager.useRequestedSize", "true");
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("Pay?").setMessage("Total 5").create();
        dialog.show();
        idle();
        // Detection runs on demand here, so the dialog's window is seen once the looper has shown
        // it.
        ScreenTracker.detectScreens(activity, new ArrayList());
        assertEquals(DeviceScreenType.MODAL, ScreenTracker.currentScreen.type);
        assertTrue(ScreenTracker.currentScreen.name.startsWith("AlertDialog_"));
        assertTrue(meta().contains("\"screenType\":\"MODAL\""));
        dialog.dismiss();
        idle();
        ScreenTracker.detectScreens(activity, new ArrayList());
        assertEquals("Checkout", ScreenTracker.currentScreen.name);
        // After the dialog closes, the manual "Checkout" screen comes back, but it is now recorded
        // with manual false.
        assertTrue(meta().trim().endsWith("\"className\":\"Checkout\",\"title\":\"Checkout\",\"screenType\":\"ACTIVITY\",\"manual\":false}"));

        // Sets the static hook so detection reads fragments from the class above. It is reset to
        // null right after, so no later test sees it.
        com.google.android.gms.internal.measurement.CurrentFragmentManager.fragmentManager = new FragmentManager();
        ScreenTracker.detectScreens(activity, new ArrayList());
        com.google.android.gms.internal.measurement.CurrentFragmentManager.fragmentManager = null;
        assertTrue(meta().trim().endsWith("\"className\":\"HomeFragment\",\"screenType\":\"FRAGMENT\",\"manual\":false}"));
    }

    @Test
    public void frameCapturesScreenshotIntoScreensBin() throws Exception {
        // The label is masked. Its rectangle is checked against the collected mask rects at the
        // end of the test.
        RecordingSession.maskedViews.add(new WeakReference<>(activity.label));
        ScreenRecorder recorder = RecordingSession.instance.recorder.getRecorder();
        // Both times are zeroed, and the frame report below must set previousFrameTime to the
        // current uptime.
        recorder.lastCaptureTime.set(0);
        recorder.previousFrameTime.set(0);
        FrameMetrics frame = new FrameMetricsBuilder().setMetric(FrameMetrics.ANIMATION_DURATION, 7L).build();
        ((ShadowWindow) Shadow.extract(activity.getWindow())).reportOnFrameMetricsAvailable(frame);
        idle();
        assertEquals(SystemClock.uptimeMillis(), recorder.previousFrameTime.get());
        assertEquals(7L, recorder.lastAnimationDuration.get());
        File screens = new File(StreamingService.getStreamPath(StreamingService.name), "screens.bin");
        // The capture is written on another thread, so this polls up to about five seconds for
        // screens.bin to get data.
        for (int i = 0; i < 250 && screens.length() == 0; i++) {
            Thread.sleep(20);
        }
        // Each record is an 8-byte capture time, a 4-byte length and the image bytes. A file
        // length of 12 plus that length means exactly one record was written.
        try (DataInputStream in = new DataInputStream(new FileInputStream(screens))) {
            assertEquals(recorder.lastCaptureTime.get(), in.readLong());
            int length = in.readInt();
            assertTrue(length > 0);
            assertEquals(screens.length(), 12 + length);
        }
        int width = activity.getWindow().getDecorView().getWidth();
        // The divisor is width/250, capped at 4. A 480 px window gives 1.92 and a 250 px bitmap,
        // while a 2000 px window is capped at 4 and gives 500 px.
        assertEquals((int) (width / Math.min(width / 250f, 4f)), ScreenshotUtils.bitmapCachedMain.getWidth());
        int[] at = new int[2];
        activity.label.getLocationInWindow(at);
        List windows = ViewHierarchyUtils.getGlobalRootWindows(activity);
        List masks = ScreenshotUtils.collectVisibleRects(new ArrayList<>(RecordingSession.maskedViews), (ViewSnapshot) windows.get(0));
        // The first mask rect must equal the label's bounds in window coordinates.
        assertEquals(new Rect(at[0], at[1], at[0] + activity.label.getWidth(), at[1] + activity.label.getHeight()), masks.get(0));
        RecordingSession.maskedViews.clear();
    }

    /**
     * Scans rows top (inclusive) to bottom (exclusive) as one flat pixel index. It returns true at
     * the first pixel equal to color.
     */
    private static boolean has(Bitmap shot, int color, int top, int bottom) {
        int w = shot.getWidth();
        for (int i = w * top; i < w * bottom; i++) {
            if (shot.getPixel(i % w, i / w) == color) return true;
        }
        return false;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shownKeyboardIsCoveredAndSessionBandCarriesTime() {
        // White window; the visible frame (the display) ends 200 px above it.
        activity.getActionBar().hide();
        ((View) activity.button.getParent()).setVisibility(View.INVISIBLE);
        View root = activity.getWindow().getDecorView();
        root.setBackgroundColor(Color.WHITE);
        idle();
        // The display is made 200 px shorter than the window, so the bottom 200 px fall outside
        // the visible frame.
        int full = root.getHeight();
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(full - 200);
        Bitmap shot = ScreenshotUtils.captureScreenshot(null, activity, true, true, VideoQuality.HIGH, false);
        // These static flags are reset so later tests start with the keyboard treated as hidden.
        ScreenshotUtils.keyboardShown.set(false);
        ScreenshotUtils.textWatcherInjected.set(false);
        // Give back the JVM-wide handler this sandbox's CrashHandler took.
        Thread.setDefaultUncaughtExceptionHandler(DefaultHandlerHolder.previousHandler);
        // top is the visible frame's bottom edge scaled to bitmap rows. With full 800 and h 400,
        // top is 400*600/800 = 300.
        int h = shot.getHeight(), top = h * (full - 200) / full;
        assertEquals(Color.WHITE, shot.getPixel(1, top - 2));
        // Just below that edge the shot is black, yet white pixels still appear further down, as
        // the next check requires.
        assertEquals(Color.BLACK, shot.getPixel(1, top + 2));
        assertTrue(has(shot, Color.WHITE, top + 2, h));
        assertEquals(0xFFB9B9B9, shot.getPixel(1, 1)); // grey 0x88 at alpha 150 over white
        // The first 50 window pixels, scaled to bitmap rows, must still contain white.
        assertTrue(has(shot, Color.WHITE, 0, h * 50 / full - 1));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void userSurfaceViewIsCutUnderItsSiblingAndDrawnOnTheActivityWindowOnly() {
        // A blue surface at (100,100) whose lower right quarter a red sibling covers; copies are
        // made in software, so the surface's copy is what it draws.
        System.setProperty("robolectric.pixelCopyRenderMode", "software");
        activity.getActionBar().hide();
        FrameLayout frame = new FrameLayout(activity);
        frame.setBackgroundColor(Color.WHITE);
        SurfaceView surface = new SurfaceView(activity) {
            @Override
            public void draw(Canvas canvas) {
                canvas.drawColor(Color.BLUE);
            }
        };
        surface.setWillNotDraw(false);
        View cover = new View(activity);
        cover.setBackgroundColor(Color.RED);
        FrameLayout.LayoutParams at = new FrameLayout.LayoutParams(100, 100);
        at.leftMargin = at.topMargin = 100;
        frame.addView(surface, at);
        at = new FrameLayout.LayoutParams(100, 100);
        at.leftMargin = at.topMargin = 150;
        frame.addView(cover, at);
        activity.setContentView(frame);
        idle();
        ScreenshotUtils.userSurfaceViews.add(surface);
        Bitmap shot = ScreenshotUtils.captureScreenshot(null, activity, false, false, VideoQuality.HIGH, false);
        // Window coordinates are converted to bitmap pixels with the same width ratio the capture
        // used.
        float scale = (float) shot.getWidth() / activity.getWindow().getDecorView().getWidth();
        // (125,125) lies inside the surface but outside the red cover, so it must show blue.
        assertEquals(Color.BLUE, shot.getPixel((int) (125 * scale), (int) (125 * scale)));
        // (175,175) lies where the cover overlaps the surface, so the sibling's red must win.
        assertEquals(Color.RED, shot.getPixel((int) (175 * scale), (int) (175 * scale)));

        // A dialog dims the activity's window; its own pass draws no surface.
        System.setProperty("robolectric.windowManager.useRequestedSize", "true");
        new AlertDialog.Builder(activity).setMessage("Total 5").show();
        idle();
        shot = ScreenshotUtils.captureScreenshot(null, activity, false, false, VideoQuality.HIGH, false);
        // Cleared before the assertion, so a failure there still leaves no surface registered for
        // later tests.
        ScreenshotUtils.userSurfaceViews.clear();
        Thread.setDefaultUncaughtExceptionHandler(DefaultHandlerHolder.previousHandler);
        assertFalse(has(shot, Color.BLUE, 0, shot.getHeight()));
    }

    @Test
    public void hitTesting() {
        Rect r = new Rect();
        activity.button.getGlobalVisibleRect(r);
        // The coordinates are global screen positions at the button's centre.
        NativeViewInfo hit = ViewHierarchyUtils.getViewInfoAt(null, r.centerX(), r.centerY(), false);
        assertEquals("Button", hit.className);
        assertEquals("OK", hit.title);
        assertFalse(hit.unresponsive);
        assertEquals(0, hit.viewIndex);
        // The reported bounds must match the button's global visible rect exactly.
        assertEquals(r.toShortString(), "[" + hit.bounds.left + "," + hit.bounds.top + "][" + hit.bounds.right + "," + hit.bounds.bottom + "]");
        assertFalse(hit.insideDynamicList);
        ListView list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"Item"}));
        ((LinearLayout) activity.label.getParent()).addView(list);
        idle();
        list.getChildAt(0).getGlobalVisibleRect(r);
        // A row produced by the ListView's adapter must be flagged as inside a dynamic list.
        assertTrue(ViewHierarchyUtils.getViewInfoAt(null, r.centerX(), r.centerY(), false).insideDynamicList);
        // A point off the screen hits nothing, which gives index -1 and an empty class name.
        NativeViewInfo miss = ViewHierarchyUtils.getViewInfoAt(null, -5, -5, false);
        assertEquals(-1, miss.viewIndex);
        assertEquals("", miss.className);
    }

    /**
     * Builds an event at time 0 with the given action and coordinates, and returns whether the
     * listener consumed it.
     */
    private static boolean touch(View.OnTouchListener listener, View view, int action, float x, float y) {
        return listener.onTouch(view, MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void popupTouches() throws Exception {
        // The root gets a listener with a rect whose left and top edges are 100 and 200.
        ViewTouchListener.attachTouchListener(activity.button.getRootView(), new Rect(100, 200, 500, 600));
        int[] at = new int[2];
        activity.label.getLocationInWindow(at);
        activity.label.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 6, 0));
        // Tap x is 100 + 5 + the label's window x, and y is 200 + 6 + its window y. A label at
        // (0,96) is reported at (105,302).
        String tap = "\"kind\":\"TAP\",\"points\":[{\"x\":" + (105 + at[0]) + ",\"y\":" + (206 + at[1]) + ",";
        assertTrue(meta().contains(tap));
        assertTrue(meta().contains("\"viewClass\":\"TextView\",\"viewTitle\":\"Total\""));

        FiamManager manager = new FiamManager();
        DismissType[] dismissed = new DismissType[1];
        manager.dismissListener = (callbacks.DismissCallback) type -> dismissed[0] = type;
        manager.currentMessage = activity.label;
        // Kind 1 wraps the in-app holder. An outside touch is consumed, reports an unknown dismiss
        // type and clears the current message.
        assertTrue(touch(new ViewTouchListener(new FiamHolder(manager, activity), 1), activity.label, MotionEvent.ACTION_OUTSIDE, 0, 0));
        assertEquals(DismissType.UNKNOWN_DISMISS_TYPE, dismissed[0]);
        assertNull(manager.currentMessage);

        PopupWindow popup = new PopupWindow(new TextView(activity), 100, 100);
        popup.showAtLocation(activity.button, 0, 0, 0);
        // Kind 2 wraps the popup with a main-thread handler, which is why the looper must be
        // advanced before the popup state is checked.
        ViewTouchListener listener = new ViewTouchListener(new PopupState(popup, new Handler(Looper.getMainLooper())), 2);
        touch(listener, activity.button, MotionEvent.ACTION_DOWN, 10, 10);
        touch(listener, activity.button, MotionEvent.ACTION_UP, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // A down followed by an up leaves the popup showing after 300 ms.
        assertTrue(popup.isShowing());
        touch(listener, activity.button, MotionEvent.ACTION_DOWN, 10, 10);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        // A down with no up after it closes the popup within 300 ms.
        assertFalse(popup.isShowing());
    }

    @Test
    public void keyboardTap() throws Exception {
        activity.edit.addTextChangedListener(ScreenshotUtils.textWatcher);
        // While the keyboard flag is false, text changes must log no keyboard event.
        ScreenshotUtils.keyboardShown.set(false);
        activity.edit.setText("a");
        assertFalse(meta().contains("Keyboard"));
        ScreenshotUtils.keyboardShown.set(true);
        activity.edit.setText("ab");
        // With the flag set, a text change is logged as a tap at (0,0) on a view whose class is
        // Keyboard.
        assertTrue(meta().contains("\"kind\":\"TAP\",\"points\":[{\"x\":0,\"y\":0,"));
        assertTrue(meta().contains("\"viewClass\":\"Keyboard\""));
        ScreenshotUtils.keyboardShown.set(false);
    }

    @Test
    public void batteryFramesTrimMemoryAndBackground() throws Exception {
        assertTrue(meta().contains("\"name\":\"BATTERY_STATUS\""));
        assertTrue(meta().contains("\"level\":\"50\""));

        ScreenRecorder recorder = RecordingSession.instance.recorder.getRecorder();
        recorder.previousFrameTime.set(0);
        // Starts at -1, so a written 0 shows that the sampler ran.
        AtomicInteger delta = new AtomicInteger(-1);
        CountDownLatch latch = new CountDownLatch(2);
        FrameTimingCallback timing = new FrameTimingCallback(new FrameSampler(recorder, delta, latch));
        // previousFrameTime was zeroed, so the first frame at one second gives a delta of 0.
        timing.doFrame(1_000_000_000L);
        assertEquals(0, delta.get());
        // The second frame arrives 16,666,666 ns later, which truncates to 16 ms. Both frames
        // count the latch down to 0.
        timing.doFrame(1_016_666_666L);
        assertEquals(16, delta.get());
        assertEquals(0, latch.getCount());

        RecordingSession.instance.state.memoryTrimmed = false;
        ScreenshotUtils.bitmapCachedMain = ScreenshotUtils.bitmapCachedPixelCopy = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        // A running-low trim must mark the session state as trimmed.
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertTrue(RecordingSession.instance.state.memoryTrimmed);
        // Waits for an empty task on the CAPTURE executor before checking that both cached bitmaps
        // are null.
        ScreenRecorder.CAPTURE.submit(() -> { }).get();
        assertNull(ScreenshotUtils.bitmapCachedMain);
        assertNull(ScreenshotUtils.bitmapCachedPixelCopy);

        String stream = StreamingService.name;
        controller.pause();
        // Pausing and then idling two seconds must switch the session to a new stream name.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNotEquals(stream, StreamingService.name);
        JobScheduler jobs = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The old stream name must be carried in the extras of the pending job with this id.
        assertEquals(stream, jobs.getPendingJob(2147483147).getExtras().getString("STREAM_NAME"));
    }
}
