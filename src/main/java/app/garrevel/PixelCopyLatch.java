/*
 * A capture thread can await the latch while PixelCopy runs; the callback passes no result on, so
 * the waiter learns only that the copy ended.
 */
package app.garrevel;

import android.view.PixelCopy;

import java.util.concurrent.CountDownLatch;

/**
 * Releases the waiting capture when PixelCopy finishes, whatever the result.
 */
public final class PixelCopyLatch implements PixelCopy.OnPixelCopyFinishedListener {
    public final CountDownLatch latch;
    public final int kind;

    public PixelCopyLatch(CountDownLatch latch, int kind) {
        this.latch = latch;
        this.kind = kind;
    }

    @Override
    public void onPixelCopyFinished(int copyResult) {
        latch.countDown();
    }
}
