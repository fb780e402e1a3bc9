package sampling;

/**
 * What FrameTimingCallback updates per frame: the recorder (an ScreenRecorder), the delta to the
 * previous frame in ms (an AtomicInteger) and a CountDownLatch counted down on each frame.
 */
public final class FrameSampler {
    public final Object recorder;
    public final Object frameDelta;
    public final Object latch;

    public FrameSampler(Object recorder, Object frameDelta, Object latch) {
        this.recorder = recorder;
        this.frameDelta = frameDelta;
        this.latch = latch;
    }
}
