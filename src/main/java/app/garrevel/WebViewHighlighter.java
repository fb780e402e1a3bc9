package app.garrevel;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.webkit.WebView;

import com.google.android.gms.internal.measurement.ScreenPaints;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import core.Logger;

/**
 * Masks the password fields of the activity's WebView on screenshots. Their rects are asked from
 * the page on the main thread (KindRunnable kind 28) before each capture, and drawn over the main window.
 */
public abstract class WebViewHighlighter {
    static final String HIDDEN_RECTS_SCRIPT = "(function(){var r=[];document.querySelectorAll('input[type=password]')"
            + ".forEach(function(e){var b=e.getBoundingClientRect();r.push([b.left,b.top,b.right,b.bottom]);});return r;})()";
    public static CountDownLatch hideLatch = new CountDownLatch(0);
    /** Window rects of the hidden elements found by the last request. */
    public static volatile List<Rect> hiddenRects = new ArrayList<>();

    public static WebView findWebView(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return null;
        }
        return (WebView) ViewHierarchyUtils.findViewByClass(activity.getWindow().getDecorView(), WebView.class);
    }

    /** Must run on the main thread; counts hideLatch down once the page has answered. */
    public static void requestHiddenRects(final WebView webView) {
        final CountDownLatch latch = hideLatch;
        try {
            webView.evaluateJavascript(HIDDEN_RECTS_SCRIPT, value -> {
                try {
                    hiddenRects = parseRects(webView, value);
                } catch (Exception e) {
                    Logger.logThrowable("WebViewHighlighter", e);
                } finally {
                    latch.countDown();
                }
            });
        } catch (Exception e) {
            Logger.logThrowable("WebViewHighlighter", e);
            latch.countDown();
        }
    }

    static List<Rect> parseRects(WebView webView, String json) throws Exception {
        List<Rect> rects = new ArrayList<>();
        if (json == null || !json.startsWith("[")) {
            return rects;
        }
        float density = webView.getResources().getDisplayMetrics().density;
        int[] location = new int[2];
        webView.getLocationInWindow(location);
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONArray r = array.getJSONArray(i);
            rects.add(new Rect(location[0] + (int) (r.getDouble(0) * density), location[1] + (int) (r.getDouble(1) * density),
                    location[0] + (int) Math.ceil(r.getDouble(2) * density), location[1] + (int) Math.ceil(r.getDouble(3) * density)));
        }
        return rects;
    }

    /** Paints the hidden rects over the main window; other windows get nothing. */
    public static void drawHighlights(Activity activity, boolean mainView, int[] location, Canvas canvas) {
        if (!mainView || findWebView(activity) == null) {
            return;
        }
        for (Rect rect : hiddenRects) {
            canvas.drawRect(rect.left - location[0], rect.top - location[1], rect.right - location[0], rect.bottom - location[1], ScreenPaints.maskPaint());
        }
    }
}
