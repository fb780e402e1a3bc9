package app.garrevel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.Choreographer;

import com.google.android.gms.internal.measurement.CurrentActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import config.ConfigStore;
import core.Logger;
import pro.userx.server.model.response.VideoQuality;
import sampling.FrameSampler;

/**
 * Records the screen frame by frame. startRecording is called on every drawn frame and captures
 * at most the configs' fps (1 by default) frames per second into the current stream's
 * screens.bin, each frame stored as tick (long), length (int) and the JPEG bytes.
 */
public class ScreenRecorder {
    /** Time in ms of the previous Choreographer frame (FrameTimingCallback); 0 before the first. */
    public final AtomicLong previousFrameTime = new AtomicLong(0);
    /** Animation duration in ns of the last frame (FrameMetricsCollector). */
    public final AtomicLong lastAnimationDuration = new AtomicLong(0);
    /** elapsedRealtime of the last captured frame; 0 before the first. */
    public final AtomicLong lastCaptureTime = new AtomicLong(0);
    static final ExecutorService CAPTURE = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "userx-capture");
        thread.setDaemon(true);
        return thread;
    });

    public void startRecording() {
        if (!RecordingSession.isRecording()) {
            return;
        }
        FrameSampler sampler = new FrameSampler(this, new AtomicInteger(), new CountDownLatch(1));
        Choreographer.getInstance().postFrameCallback(new FrameTimingCallback(sampler));
        long now = SystemClock.elapsedRealtime();
        long last = lastCaptureTime.get();
        if (last != 0 && now - last < 1000 / Math.max(1, ConfigStore.storage.preferences.getInt("FPS", 1))) {
            return;
        }
        Activity activity = CurrentActivity.get();
        if (activity == null || !lastCaptureTime.compareAndSet(last, now)) {
            return;
        }
        // The capture waits for work it posts to the main thread, so it runs off that thread. It
        // first waits a little for the next drawn frame.
        CAPTURE.execute(() -> {
            try {
                ((CountDownLatch) sampler.latch).await(50L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignored) {
            }
            ArrayList windows = new ArrayList();
            ScreenTracker.detectScreens(activity, windows);
            Bitmap frame = ScreenshotUtils.captureScreenshot(windows, activity, true, false, VideoQuality.MEDIUM, true);
            if (frame != null) {
                appendFrame(frame, now);
            }
        });
    }

    public static void appendFrame(Bitmap frame, long tick) {
        String name = StreamingService.name;
        if (name == null) {
            return;
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
        // The whole frame goes to the file in one write, so a reader never sees half of it.
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        try (FileOutputStream out = new FileOutputStream(StreamingService.getStreamPath(name) + "/screens.bin", true)) {
            DataOutputStream data = new DataOutputStream(record);
            data.writeLong(tick);
            data.writeInt(jpeg.size());
            jpeg.writeTo(data);
            record.writeTo(out);
        } catch (Exception e) {
            Logger.logErrorWithCause("Recorder", "Unable to write frame!", e);
        }
    }
}
