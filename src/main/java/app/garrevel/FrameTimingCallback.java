package app.garrevel;

import android.view.Choreographer;

import sampling.FrameSampler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Measures the time between frames. skippedFrames holds the previous frame time in ms, and 0 means
 * there was none, so the first frame reports a delta of 0. Frames at 1000 and 1016 ms give a delta
 * of 16. The latch is counted down on every frame.
 */
public final class FrameTimingCallback implements Choreographer.FrameCallback {
   public final FrameSampler frameSample;

   public FrameTimingCallback(FrameSampler frameSample) {
      this.frameSample = frameSample;
   }

   @Override
   public final void doFrame(long frameTimeNanos) {
      // Truncates to whole milliseconds, so 16,666,666 ns becomes 16 ms.
      long frameTimeMillis = TimeUnit.MILLISECONDS.convert(frameTimeNanos, TimeUnit.NANOSECONDS);
      FrameSampler sampler = this.frameSample;
      long delta;
      if (((AbstractRecorder)sampler.recorder).skippedFrames.get() == 0L) {
         ((AbstractRecorder)sampler.recorder).skippedFrames.set(frameTimeMillis);
         ((AtomicInteger)sampler.frameDelta).set(0);
      } else {
         delta = frameTimeMillis - ((AbstractRecorder)sampler.recorder).skippedFrames.get();
         ((AbstractRecorder)sampler.recorder).skippedFrames.set(frameTimeMillis);
         ((AtomicInteger)sampler.frameDelta).set((int)delta);
      }

      ((CountDownLatch)sampler.latch).countDown();
   }
}
