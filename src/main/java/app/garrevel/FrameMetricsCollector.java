package app.garrevel;

import android.view.FrameMetrics;
import android.view.Window;

import core.Logger;

/**
 * Runs for every frame: recording is started each time. When enabled, the frame's animation
 * duration in nanoseconds is stored as lastAnimationDuration. Errors are logged and never thrown out of
 * the callback.
 */
public final class FrameMetricsCollector implements Window.OnFrameMetricsAvailableListener {
   public final boolean enabled;

   public FrameMetricsCollector(boolean enabled) {
      this.enabled = enabled;
   }

   @Override
   public final void onFrameMetricsAvailable(Window window, FrameMetrics metrics, int dropCount) {
      try {
         RecordingSession.instance.recorder.getRecorder().startRecording();
         if (this.enabled) {
            long metric = metrics.getMetric(FrameMetrics.ANIMATION_DURATION);
            RecordingSession.instance.recorder.getRecorder().lastAnimationDuration.set(metric);
         }
      } catch (Exception e) {
         Logger.logErrorWithCause("UserXActivityLifecycleCallbacks", "Err in onFrameMetricsAvailable! Msg: " + e.getMessage(), e);
      }

   }
}
