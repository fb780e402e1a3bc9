// Stand-in for x_2 of AndroidX: a runnable whose kind picks its action.
package androidx.lifecycle;

public final class x_2 implements Runnable {
    public final Object a;
    public final int kind;

    public x_2(Object a, int kind) {
        this.a = a;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 28:
                // Asks the WebView for the rects to hide on screenshots; the answer releases the capture.
                app.garrevel.WebViewHighlighter.requestHiddenRects((android.webkit.WebView) a);
                break;
            default:
                break;
        }
    }
}
