// Stand-in for a runnable of AndroidX whose kind picks its action.
package androidx.lifecycle;

public final class KindRunnable implements Runnable {
    public final Object target;
    public final int kind;

    public KindRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 28:
                // Asks the WebView for the rects to hide on screenshots; the answer releases the capture.
                app.garrevel.WebViewHighlighter.requestHiddenRects((android.webkit.WebView) target);
                break;
            default:
                break;
        }
    }
}
