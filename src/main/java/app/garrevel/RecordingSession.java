package app.garrevel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.PersistableBundle;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

import config.ConfigStore;
import core.Logger;
import core.Scheduler;
import pro.userx.SdkContext;
import pro.userx.R;
import pro.userx.server.model.request.ScreenOrientation;
import pro.userx.streaming.events.TouchStreamEvent;
import tasks.TaskActions;
import timer.DelayedCallback;

/**
 * The recording session: its start, the settings the capture reads, and the state that says
 * whether recording runs. The one instance is made by CrashHandlerInstaller.
 */
public final class RecordingSession {
    public static RecordingSession instance;
    public static final AtomicBoolean started = new AtomicBoolean(false);
    public static final Config config = new Config();
    public static final List<WeakReference<android.view.View>> maskedViews = Collections.synchronizedList(new ArrayList<>());
    public static final Vector<WeakReference> dynamicListViews = new Vector<>();
    private static volatile boolean stopped;
    private static Context context;

    public final Recorder recorder = new Recorder();
    public final State state = new State();
    public final Tracker tracker = new Tracker();
    public final DelayedCallback delayedCallback = new DelayedCallback();

    public static final class Settings {
        public boolean textWatcherEnabled = true;
        public boolean compatMode = false;
        public boolean compatDrawEnabled = true;
        public boolean keepPreviousRects = false;
        public int maskPadding = 0;
    }

    public static final class Config {
        public final Settings settings = new Settings();
    }

    public static final class Recorder {
        private ScreenRecorder recorder;

        public synchronized ScreenRecorder getRecorder() {
            if (recorder == null) {
                recorder = new ScreenRecorder();
            }
            return recorder;
        }
    }

    public static final class State {
        public volatile boolean memoryTrimmed;
    }

    public static final class Tracker {
        public final AtomicBoolean running = new AtomicBoolean(false);
    }

    /**
     * The SDK's start: stores the key and server URLs, creates the session and its crash hook,
     * registers the lifecycle and memory callbacks, then asks for configs (and, when they want it,
     * for the app icon's upload) and syncs the time with the SNTP host of the app's settings.
     */
    public static void start(Context appContext, String apiKey, String apiServerUrl, String uploadServerUrl) {
        Context app = appContext.getApplicationContext();
        ConfigStore.load(app);
        SdkContext.init(app);
        ConfigStore.storage.preferences.edit().putString("API_KEY", apiKey)
                .putString("API_SERVER_URL", apiServerUrl).putString("UPLOAD_SERVER_URL", uploadServerUrl).apply();
        RecordingSession session = CrashHandlerInstaller.instance;
        context = app;
        ((Application) app).registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
        app.registerComponentCallbacks(new TrimMemoryCallback(session));
        started.set(true);
        Scheduler.instance.executor.execute(new TaskRunner(TaskActions.REQUEST_CONFIGS, app, new Bundle(), () -> {
            Logger.logInfoTagged("RecordingSession", "configs requested");
            if (ConfigStore.storage.preferences.getBoolean("NEED_TO_UPLOAD_APP_ICON", false)) {
                ApiJobSender.send(app, TaskActions.UPLOAD_APP_ICON, new PersistableBundle());
            }
        }));
        NtpTimeSync.instance.ntpHost = app.getString(R.string.recording_ntp_host);
        // The sync waits for its reply on a thread of its own, so the SDK's tasks don't wait behind it.
        Thread sync = new Thread(() -> {
            try {
                NtpTimeSync.instance.syncWithNtp();
            } catch (IOException e) {
                Logger.logErrorWithCause("SyncTime", "SNTP sync failed", e);
            }
        }, "userx-sntp");
        sync.setDaemon(true);
        sync.start();
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isRecording() {
        return started.get() && instance != null && instance.tracker.running.get() && !stopped;
    }

    /**
     * Allowed by the last configs, unless the account is blocked: a block lasts the stored
     * inactive time from its start.
     */
    public static boolean isRecordingAllowed() {
        SharedPreferences prefs = ConfigStore.storage.preferences;
        long blockEnd = prefs.getLong("ACCOUNT_INACTIVE_START_TIME", 0L) + prefs.getLong("ACCOUNT_INACTIVE_TIME", 0L);
        return prefs.getBoolean("ALLOW_RECORD_SESSION", false) && blockEnd <= System.currentTimeMillis();
    }

    /** Stopping also ends tracking, so a later allowed config starts a new session. */
    public static void setStopped(boolean value) {
        stopped = value;
        if (value && instance != null) {
            instance.tracker.running.set(false);
        }
    }

    /** Opens a new stream, named by the current time, that later events go to. */
    public void startSession() {
        String name = String.valueOf(System.currentTimeMillis());
        new File(StreamingService.getStreamPath(name)).mkdirs();
        StreamingService.name = name;
        Logger.logInfoTagged("RecordingSession", "stream started: " + name);
    }

    public void startTracking() {
        stopped = false;
        tracker.running.set(true);
        ScreenTracker.enabled.set(true);
    }

    public void handleTrimMemory(int level) {
        Logger.logInfoTagged("RecordingSession", "trim memory handled, level: " + level);
        // Dropped on the capture's thread, so a running capture keeps them; the next one rebuilds them.
        ScreenRecorder.CAPTURE.execute(() -> {
            ScreenshotUtils.bitmapCachedMain = null;
            ScreenshotUtils.bitmapCachedPixelCopy = null;
        });
    }

    /**
     * 20: the app went to the background. The open stream is closed and sent; a running session
     * goes on in a new stream.
     */
    public void handleLifecycleEvent(int event) {
        if (event != 20) {
            return;
        }
        String closed = StreamingService.name;
        if (isRecording()) {
            startSession();
        } else {
            StreamingService.name = null;
        }
        if (closed != null) {
            PersistableBundle extras = new PersistableBundle();
            extras.putString("STREAM_NAME", closed);
            ApiJobSender.send(context, TaskActions.UPLOAD_SESSION, extras);
        }
    }

    /** Writes a gesture as a TOUCH event, timed by its first point. */
    public void recordGesture(EventBucket bucket, NativeViewInfo info, GestureType type) {
        if (!isRecording()) {
            return;
        }
        ScreenOrientation orientation = Resources.getSystem().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ScreenOrientation.LANDSCAPE : ScreenOrientation.PORTRAIT;
        StreamingService.pushEvent(new TouchStreamEvent(bucket.events.get(0).timestamp, type, bucket.events,
                info.className, info.title, info.unresponsive, info.insideDynamicList, orientation));
    }
}
