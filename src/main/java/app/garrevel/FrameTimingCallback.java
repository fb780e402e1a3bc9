package app.garrevel;

import android.view.Choreographer;

import sampling.FrameSampler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Measures the time between frames. previousFrameTime holds the previous frame time in ms, and 0 means
 * there was none, so the first frame reports a delta of 0. Frames at 1000 and 1016 ms give a delta
 * of 16. The latch is counted down on every frame.
 */
public final class FrameTimingCallback implements Choreographer.FrameCallback {
   public final FrameSampler sampler;

   public FrameTimingCallback(FrameSampler sampler) {
      this.sampler = sampler;
   }

   @Override
   public final void doFrame(long frameTimeNanos) {
      // Truncates to whole milliseconds, so 16,666,666 ns becomes 16 ms.
      long frameTimeMillis = TimeUnit.MILLISECONDS.convert(frameTimeNanos, TimeUnit.NANOSECONDS);
      long delta;
      if (((ScreenRecorder)sampler.recorder).previousFrameTime.get() == 0L) {
         ((ScreenRecorder)sampler.recorder).previousFrameTime.set(frameTimeMillis);
         ((AtomicInteger)sampler.frameDelta).set(0);
      } else {
         delta = frameTimeMillis - ((ScreenRecorder)sampler.recorder).previousFrameTime.get();
         ((ScreenRecorder)sampler.recorder).previousFrameTime.set(frameTimeMillis);
         ((AtomicInteger)sampler.frameDelta).set((int)delta);
      }

      ((CountDownLatch)sampler.latch).countDown();
   }
}
