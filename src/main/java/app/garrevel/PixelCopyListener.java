/*
 * Lets a capture thread await the latch and then read success: the flag is set before the
 * count-down, so once await returns it holds this copy's result, true only for PixelCopy.SUCCESS.
 */
package app.garrevel;

import android.view.PixelCopy;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stores whether PixelCopy succeeded, then releases the waiting capture.
 */
public final class PixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
    public final AtomicBoolean success;
    public final CountDownLatch latch;
    public final int kind;

    public PixelCopyListener(AtomicBoolean success, CountDownLatch latch, int kind) {
        this.success = success;
        this.latch = latch;
        this.kind = kind;
    }

    @Override
    public void onPixelCopyFinished(int copyResult) {
        success.set(copyResult == PixelCopy.SUCCESS);
        latch.countDown();
    }
}
