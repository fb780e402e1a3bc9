/*
 * Renders the current screen into a reusable, downscaled bitmap. captureScreenshot picks the
 * activity and waits briefly for WebView handling posted to the main looper. drawRootsToBitmap
 * then sizes the shared bitmap from the root window bounds and paints each window in order:
 * dimming, a PixelCopy of the window or a View.draw fallback, mask rectangles, map helpers and,
 * for the first window, registered SurfaceViews. A keyboard placeholder and a capture-time band
 * can be drawn last. Cached bitmaps, mask rectangles carried between passes and the keyboard flags
 * are static and shared by every call.
 */
package app.garrevel;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.lifecycle.KindRunnable;

import com.bumptech.glide.c_2;
import com.google.android.gms.internal.measurement.CurrentActivity;
import com.google.android.gms.internal.measurement.ScreenPaints;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import core.Logger;
import pro.userx.server.model.response.VideoQuality;

public abstract class ScreenshotUtils {

    /**
     * Returns the shared cached bitmap filled by drawRootsToBitmap, or null when no activity is
     * available or drawing stopped before the bitmap was sized. The one-element array lets a
     * bitmap assigned before an exception still be returned.
     */
    public static Bitmap captureScreenshot(List windows, Activity activity, boolean captureKeyboard, boolean drawCaptureTime, VideoQuality qualityLevel, boolean coverSecureWindows) {
        // A null activity falls back to CurrentActivity.get().
        Activity currentActivity = activity == null ? CurrentActivity.get() : activity;
        if (currentActivity == null) return null;
        Bitmap[] result = new Bitmap[]{ null};

        // When a WebView is found, a fresh latch is installed and a KindRunnable is posted to the
        // main looper. The capture then waits up to 300 ms for the latch; on timeout it only logs
        // a warning and carries on drawing.
        WebView webView = WebViewHighlighter.findWebView(currentActivity);
        if (webView != null) {
            try {
                WebViewHighlighter.hideLatch = new CountDownLatch(1);
                new Handler(RecordingSession
                    .getContext()
                    .getMainLooper())
                    .post(new KindRunnable(webView, 28));
                if (!WebViewHighlighter.hideLatch.await(300L, TimeUnit.MILLISECONDS)) {
                    Logger.print("ACME:WEBVIEW: Unable to get WebView hidden elements. Possible leak of personal data.");
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        // Drawing errors are logged, and whatever bitmap was already placed in result is still
        // returned.
        try {
            drawRootsToBitmap(windows, currentActivity, result, qualityLevel, captureKeyboard, drawCaptureTime, coverSecureWindows);
        } catch (Throwable t) {
            Logger.exception("ScreenshotUtils", t);
        }
        return result[0];
    }

    /**
     * Draws the given ViewSnapshot entries into bitmapCachedMain and stores it in output[0]. If
     * the computed width or height is zero, nothing is drawn and output is left as it was.
     */
    public static void drawRootsToBitmap(List windows, Activity currentActivity, Bitmap[] output, VideoQuality qualityLevel, boolean captureKeyboard, boolean drawCaptureTime, boolean coverSecureWindows) {
        // A null or empty window list means every root window of the activity is captured.
        List snapshots = windows != null && !windows.isEmpty() ? windows : ViewHierarchyUtils.getGlobalRootWindows(currentActivity);
        // Only right and bottom are tracked, so the bitmap always spans from the screen origin to
        // the furthest window edge.
        int maxRight = Integer.MIN_VALUE;
        int maxBottom = Integer.MIN_VALUE;

        for (Object obj : snapshots) {
            ViewSnapshot snapshot = (ViewSnapshot) obj;
            int right = snapshot.bounds.right;
            if (right > maxRight) {
                maxRight = right;
            }

            int bottom = snapshot.bounds.bottom;
            if (bottom > maxBottom) {
                maxBottom = bottom;
            }
        }

        // The downscale factor is the smaller of the quality value and the factor that would
        // shrink the widest edge to 250 px, so the width never drops below about 250 px. Example:
        // maxRight 1080 with quality 2.0 gives min(4.32, 2.0) = 2.0, so 1080x2400 becomes
        // 540x1200. With quality 6.0 the factor is 4.32 and the width is 250.
        float finalScale =
                Math.min((float) maxRight * 1.0F / 250.0F, qualityLevel.getValue());
        int width = (int) ((float) maxRight / finalScale);
        int height = (int) ((float) maxBottom / finalScale);
        if (width != 0 && height != 0) {
            // The cached bitmap is reused across captures, and a size change reconfigures it in
            // place. A new bitmap is allocated only if reconfigure throws. Callers therefore get
            // the same object each time, overwritten by the next capture.
            if (bitmapCachedMain == null) {
                bitmapCachedMain = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } else if (bitmapCachedMain.getWidth() != width || bitmapCachedMain.getHeight() != height) {
                try {
                    bitmapCachedMain.reconfigure(width, height, bitmapCachedMain.getConfig());
                } catch (Exception exception) {
                    bitmapCachedMain = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Logger.error("ScreenshotUtils", "bitmapCachedMain.reconfigure error! Create new bitmap.", exception);
                }
            }

            // Published before any drawing, so the caller still receives the bitmap if a later
            // step throws.
            output[0] = bitmapCachedMain;

            try {
                // Flutter path: when the Flutter surface view class exists and is found under the
                // content root, its pixels are copied straight into the main bitmap. If that copy
                // lands, the method returns at once, skipping masks, keyboard and time overlays.
                // Any exception here is swallowed and normal window drawing follows.
                Class flutterSurfaceViewClass = ReflectUtil.findClass("io.flutter.embedding.android.FlutterSurfaceView");
                if (flutterSurfaceViewClass != null) {
                    ViewGroup root = (ViewGroup) currentActivity.findViewById(android.R.id.content);
                    View flutterSurfaceView = ViewHierarchyUtils.findViewByClass(root.getChildAt(0), flutterSurfaceViewClass);
                    if (flutterSurfaceView != null) {

                        // A changed generation id shows that PixelCopy wrote into the bitmap. It
                        // is checked once right away and again after waiting up to 50 ms on the
                        // latch handed to PixelCopyLatch.
                        int initialGenerationId = bitmapCachedMain.getGenerationId();
                        CountDownLatch flutterLatch = new CountDownLatch(1);

                        PixelCopy.request((SurfaceView) flutterSurfaceView, bitmapCachedMain, new PixelCopyLatch(flutterLatch, 0), new Handler(Looper.getMainLooper()));

                        if (bitmapCachedMain.getGenerationId() > initialGenerationId) {
                            return;
                        }


                        flutterLatch.await(50L, TimeUnit.MILLISECONDS);

                        if (bitmapCachedMain.getGenerationId() != initialGenerationId) {
                            return;
                        }
                    }
                }
            } catch (Exception ignored) {
            }

            Bitmap mainBitmap = output[0];

            KeyboardInfo keyboardInfo;
            if (captureKeyboard) {

                // Computed only once, while the value is still 0: 100 dp converted to pixels.
                // Example: densityDpi 480 gives 480 / 160 * 100 = 300 px.
                if (keyboardThreshold.get() == 0) {
                    int densityDpi = currentActivity.getResources().getDisplayMetrics().densityDpi;
                    keyboardThreshold.set(Math.round((float) densityDpi / 160.0F * 100.0F));
                }

                // Measured on the content root's first child; without one, the keyboard counts as
                // hidden.
                ViewGroup root = (ViewGroup) currentActivity.findViewById(android.R.id.content);
                View contentView = root.getChildAt(0);
                if (contentView != null) {
                    Rect visibleFrame = new Rect();
                    contentView.getWindowVisibleDisplayFrame(visibleFrame);
                    View rootView = contentView.getRootView();
                    int rootHeight = rootView.getHeight();
                    // Height missing from the visible frame. Example: root 2400 px and visible
                    // frame 1500 px give 900, which is above a 300 px threshold, so a visible
                    // keyboard of height 900 with bottom 2400 is recorded. Gaps at or below the
                    // threshold count as no keyboard.
                    int keyboardHeight = rootHeight - visibleFrame.height();
                    if (keyboardHeight > keyboardThreshold.get()) {
                        keyboardInfo = new KeyboardInfo(keyboardHeight, rootHeight, rootView.getWidth());
                    } else {
                        keyboardInfo = new KeyboardInfo();
                    }
                } else {
                    keyboardInfo = new KeyboardInfo();
                }
            } else {
                keyboardInfo = new KeyboardInfo();
            }

            boolean keyboardVisible = keyboardInfo.visible;
            // The flag turns true on the first capture that sees the keyboard and false on the
            // first that doesn't, so the EditText search runs again each time the keyboard
            // reappears. On release only the flag is reset; listeners stay attached.
            if (RecordingSession.config.settings.textWatcherEnabled) {
                try {
                    if (keyboardVisible && !textWatcherInjected.get()) {
                        textWatcherInjected.set(true);

                        ViewGroup root = (ViewGroup) currentActivity.findViewById(android.R.id.content);
                        View mainView = root.getChildAt(0);
                        if (mainView != null) {
                            List editTexts = new ArrayList();
                            // Collects either the content root itself or, for each direct child,
                            // at most one EditText returned by findViewByClass.
                            if (EditText.class.isInstance(mainView)) {
                                editTexts.add(mainView);
                            } else if (mainView instanceof ViewGroup) {
                                ViewGroup viewGroup = (ViewGroup) mainView;
                                int childCount = viewGroup.getChildCount();

                                for (int i = 0; i < childCount; ++i) {
                                    View child = viewGroup.getChildAt(i);
                                    View editText = ViewHierarchyUtils.findViewByClass(child, EditText.class);
                                    if (editText != null) {
                                        editTexts.add(editText);
                                    }
                                }
                            }

                            Iterator iterator = editTexts.iterator();

                            while (iterator.hasNext()) {
                                EditText editText = (EditText) iterator.next();
                                // Removing before adding stops a field that was already hooked
                                // from getting the shared watcher twice.
                                editText.removeTextChangedListener(textWatcher);
                                editText.addTextChangedListener(textWatcher);
                            }
                        }

                        Logger.debug("ScreenshotUtils", "Text watcher injected");
                    } else if (!keyboardVisible && textWatcherInjected.get()) {
                        textWatcherInjected.set(false);
                        Logger.debug("ScreenshotUtils", "Release text watcher");
                    }
                } catch (Exception exception) {
                    Logger.error("ScreenshotUtils", "error in getKeyboardInfo!", exception);
                }
            }
            // Updated on every capture, even when the text watcher setting is off.
            keyboardShown.set(keyboardVisible);

            int windowIndex = 0;

            // Windows are painted in list order, so later snapshots land on top of earlier ones.
            // windowIndex advances in finally, so skipped or failing windows still count, and only
            // the first entry is treated as the main view.
            for (Object obj : snapshots) {
                final ViewSnapshot viewSnapshot = (ViewSnapshot) obj;
                // windows with FLAG_SECURE are painted over instead of captured
                boolean secureWindow = false;
                if (coverSecureWindows) {
                    // The owning Window is read reflectively, first from mWindow and then from the
                    // outer-instance field this$0. If neither yields a Window, the view is not
                    // treated as secure.
                    Object windowObject = ReflectUtil.getFieldValue(viewSnapshot.view, "mWindow");
                    if (windowObject == null) {
                        windowObject = ReflectUtil.getFieldValue(viewSnapshot.view, "this$0");
                    }
                    // Such windows get only a filled rectangle over the view area and skip all
                    // other drawing.
                    secureWindow = windowObject instanceof Window && (((Window) windowObject).getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) == WindowManager.LayoutParams.FLAG_SECURE;
                }
                boolean mainView = windowIndex == 0;
                try {
                    WindowManager.LayoutParams params = viewSnapshot.params;
                    Rect boundsInScreen = viewSnapshot.bounds;
                    View view = viewSnapshot.view;
                    // FLAG_DIM_BEHIND: everything drawn so far is darkened before this window
                    // goes on top. Example: dimAmount 0.6 gives alpha 153.
                    if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) == WindowManager.LayoutParams.FLAG_DIM_BEHIND) {
                        float dimAlpha = viewSnapshot.params.dimAmount * 255.0F;
                        (new Canvas(mainBitmap)).drawARGB((int) dimAlpha, 0, 0, 0);
                    }

                    // The canvas maps view pixels to bitmap pixels. It translates to the window's
                    // screen position plus the view's in-window y offset, divided by the scale,
                    // then shrinks by 1/scale. Example: scale 2.0, bounds top 100 and location y
                    // 50 put the view's top at bitmap y 75.
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    Canvas canvas = new Canvas(mainBitmap);
                    canvas.translate((float) boundsInScreen.left / finalScale, (float) (boundsInScreen.top + location[1]) / finalScale);
                    float finalScaleReciprocal = 1.0F / finalScale;
                    canvas.scale(finalScaleReciprocal, finalScaleReciprocal);
                    if (secureWindow) {
                        canvas.drawRect((float) (location[0] + view.getWidth()), (float) (location[1] + view.getHeight()), (float) location[0], (float) location[1], ScreenPaints.maskPaint());
                        // continue still runs the finally block, so the window index advances.
                        continue;
                    }
                    // Built from a copy of the masked view list, so changes to that list during
                    // the scan don't affect iteration.
                    List maskRects = collectVisibleRects(new ArrayList<>(RecordingSession.maskedViews), viewSnapshot);
                    boolean compatMode = RecordingSession.config.settings.compatMode;

                    // The background is drawn first so it sits beneath the copied pixels or the
                    // fallback drawing.
                    Drawable background = view.getBackground();
                    if (background != null) {
                        background.draw(canvas);
                    }

                    // Default path copies the window's rendered pixels with PixelCopy. It switches
                    // to compat mode when the view has no Window, when the copy hasn't landed
                    // after 50 ms, or when anything throws.
                    if (!compatMode) {
                        Window window = (Window) ReflectUtil.getFieldValue(view, "mWindow");
                        try {
                            if (window != null) {
                                int copyWidth = view.getMeasuredWidth();
                                int copyHeight = view.getMeasuredHeight();
                                // An unmeasured view falls back to the window bounds' right and
                                // bottom as the copy size.
                                if (copyWidth == 0 || copyHeight == 0) {
                                    copyWidth = boundsInScreen.right;
                                    copyHeight = boundsInScreen.bottom;
                                }

                                if (bitmapCachedPixelCopy == null) {
                                    bitmapCachedPixelCopy = Bitmap.createBitmap(copyWidth, copyHeight, Bitmap.Config.ARGB_8888, true);
                                } else if (bitmapCachedPixelCopy.getWidth() != copyWidth || bitmapCachedPixelCopy.getHeight() != copyHeight) {
                                    try {
                                        bitmapCachedPixelCopy.reconfigure(copyWidth, copyHeight, mainBitmap.getConfig());
                                    } catch (Exception exception) {
                                        bitmapCachedPixelCopy = Bitmap.createBitmap(copyWidth, copyHeight, Bitmap.Config.ARGB_8888);
                                        Logger.error("ScreenshotUtils", "bitmapCachedPixelCopy.reconfigure error! Create new bitmap.", exception);
                                    }
                                }

                                int bitmapCachedPixelCopyInitialGenerationId = bitmapCachedPixelCopy.getGenerationId();
                                CountDownLatch latch = new CountDownLatch(1);
                                PixelCopy.request(window, bitmapCachedPixelCopy, new PixelCopyLatch(latch, 1), new Handler(Looper.getMainLooper()));
                                // If the generation id already moved, the copy finished
                                // synchronously and the wait is skipped.
                                if (bitmapCachedPixelCopy.getGenerationId() <= bitmapCachedPixelCopyInitialGenerationId) {
                                    latch.await(50L, TimeUnit.MILLISECONDS);
                                    if (bitmapCachedPixelCopy.getGenerationId() == bitmapCachedPixelCopyInitialGenerationId) {
                                        compatMode = true;
                                    }
                                }

                                if (!compatMode) {
                                    canvas.drawBitmap(bitmapCachedPixelCopy, 0.0F, 0.0F, null);
                                }

                                // Cleared after each use because this one buffer is shared by
                                // every window and capture.
                                bitmapCachedPixelCopy.eraseColor(Color.TRANSPARENT);
                            } else {
                                compatMode = true;
                            }
                        } catch (Exception exception) {
                            compatMode = true;
                        }
                    }

                    // The View.draw fallback runs only when compatDrawEnabled allows it. Otherwise
                    // a window whose copy failed shows just its background plus the overlays
                    // below.
                    if (compatMode) {
                        compatMode = RecordingSession.config.settings.compatDrawEnabled;
                    }

                    if (compatMode) {
                        try {
                            viewSnapshot.view.draw(canvas);
                        } catch (Exception exception) {
                            Logger.errorMessage("ScreenshotUtils", "View.draw in compat logic error! Msg: " + exception.getMessage());
                        }
                    }

                    // Highlights go on before the masks, so masks also cover any highlighted area.
                    WebViewHighlighter.drawHighlights(currentActivity, mainView, location, canvas);
                    int maskCount = maskRects.size();

                    int index;
                    for (index = 0; index < maskCount; ++index) {
                        Rect maskRect = (Rect) maskRects.get(index);
                        canvas.drawRect(maskRect, ScreenPaints.maskPaint());
                    }

                    // Rectangles from the previous pass are painted again. The list is then
                    // refilled with this pass's rects only when keepPreviousRects is on, so a
                    // masked area stays covered on the next window pass or capture as well. With
                    // the setting off, the list simply empties.
                    Iterator rectIterator = previousMaskRects.iterator();

                    while (rectIterator.hasNext()) {
                        Rect rect = (Rect) rectIterator.next();
                        canvas.drawRect(rect, ScreenPaints.maskPaint());
                    }

                    previousMaskRects.clear();
                    if (RecordingSession.config.settings.keepPreviousRects) {
                        previousMaskRects.addAll(maskRects);
                    }
                    // drawMapSnapshot runs only for windows drawn through View.draw. drawYandexMap
                    // runs for every window, and its errors are logged without aborting the
                    // window.
                    if (compatMode) {
                        MapSnapshotCapture.drawMapSnapshot(viewSnapshot.view, canvas);
                    }

                    try {
                        MapSnapshotCapture.drawYandexMap(currentActivity, canvas);
                    } catch (Exception exception) {
                        Logger.error("MapsService", "drawYandexMap error!", exception);
                    }
                    // User surface views belong to the activity's window, so only its pass
                    // draws them.
                    if (mainView) {
                        drawUserSurfaceViews(currentActivity, canvas);
                    }
                } catch (Throwable t) {
                    Logger.error("ScreenshotUtils", "DrawRootsToBitmapError!", t);
                } finally {
                    ++windowIndex;
                }
            }
            // Drawn after all windows in screen coordinates with only the scale applied. It fills
            // from bottom - height to bottom across the full width. Text goes at x = width/2 -
            // 100, y = bottom - bottom/6. Example: 1080x2400 with a 900 px keyboard covers y 1500
            // to 2400 and writes at (440, 2000). Both paints are created once and kept in
            // ScreenPaints.
            if (keyboardVisible) {
                Canvas c = new Canvas(mainBitmap);
                float scale = 1.0F / finalScale;
                c.scale(scale, scale);

                float keyboardTop = (float) (keyboardInfo.bottom - keyboardInfo.height);
                float right = (float) keyboardInfo.width;
                float bottom = (float) keyboardInfo.bottom;
                if (ScreenPaints.keyboardPaint == null) {
                    ScreenPaints.keyboardPaint = new Paint();
                    ScreenPaints.keyboardPaint.setStyle(Paint.Style.FILL);
                    ScreenPaints.keyboardPaint.setColor(Color.BLACK);
                }

                c.drawRect(0.0F, keyboardTop, right, bottom, ScreenPaints.keyboardPaint);
                float x = (float) (keyboardInfo.width / 2);
                float y = (float) (keyboardInfo.bottom - keyboardInfo.bottom / 6);
                x -= 100.0F;
                if (ScreenPaints.keyboardTextPaint == null) {
                    ScreenPaints.keyboardTextPaint = new Paint();
                    ScreenPaints.keyboardTextPaint.setStyle(Paint.Style.FILL);
                    ScreenPaints.keyboardTextPaint.setColor(Color.WHITE);
                    ScreenPaints.keyboardTextPaint.setTextSize(50.0F);
                }

                c.drawText("Keyboard", x, y, ScreenPaints.keyboardTextPaint);
            }

            // Draws a translucent gray band 50 px tall across the system display width, with the
            // time in white near the center at baseline y 40. The time is c_2.e() read as epoch
            // milliseconds and formatted in the default time zone and locale.
            if (drawCaptureTime) {
                Canvas canvas = new Canvas(mainBitmap);
                float scale = 1.0F / finalScale;
                canvas.scale(scale, scale);

                Paint bandPaint = new Paint();
                bandPaint.setStyle(Paint.Style.FILL);
                bandPaint.setColor(Color.GRAY);
                bandPaint.setAlpha(150);
                float x = 0.0F;
                float y = 0.0F;
                float w = Resources.getSystem().getDisplayMetrics().widthPixels;
                float h = 50.0F;
                canvas.drawRect(x, y, w, h, bandPaint);
                Paint timePaint = new Paint();
                timePaint.setColor(Color.WHITE);
                timePaint.setTextSize(40.0F);
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z");
                String captureTime = dateFormat.format(new Date(c_2.e()));
                canvas.drawText(captureTime, (float) (Resources.getSystem().getDisplayMetrics().widthPixels / 2 - 250), 40.0F, timePaint);
            }
        }
    }

    /**
     * Turns weakly held masked views into rectangles in the snapshot window's coordinates. Cleared
     * references, views not shown, detached views and views in another window are skipped; a null
     * window id on either side counts as a match.
     */
    public static ArrayList collectVisibleRects(ArrayList viewList, ViewSnapshot viewSnapshot) {
        ArrayList visibleRects = new ArrayList();
        Rect visibleFrame = new Rect();
        View view = viewSnapshot.view;
        view.getWindowVisibleDisplayFrame(visibleFrame);
        // mRootScrollY is read reflectively when the view's class has it. Otherwise the offset
        // stays 0, and reflection errors are ignored.
        int rootScrollY = 0;
        try {
            Field field = ReflectUtil.findField(view.getClass(), "mRootScrollY");
            if (field != null) {
                field.setAccessible(true);
                Object object = field.get(view);
                if (object instanceof Integer) {
                    rootScrollY = (Integer) object;
                }
            }
        } catch (Exception ignored) {
        }

        Rect viewLocation;
        for (Object o : viewList) {
            WeakReference ref = (WeakReference) o;
            View maskedView = (View) ref.get();
            if (maskedView != null) {
                viewLocation = null;
                if (maskedView.isShown() && maskedView.isAttachedToWindow() && (maskedView.getWindowId() == null || view.getWindowId() == null || maskedView.getWindowId().equals(view.getWindowId()))) {
                    int[] loc = new int[2];
                    maskedView.getLocationInWindow(loc);
                    viewLocation = new Rect(loc[0], loc[1], loc[0] + maskedView.getWidth(), loc[1] + maskedView.getHeight());
                    if (Math.max(viewSnapshot.bounds.top - visibleFrame.top, viewSnapshot.bounds.bottom - visibleFrame.bottom) > 100) {
                        int hView = viewLocation.bottom - viewLocation.top;
                        viewLocation.top = loc[1];
                        viewLocation.bottom = hView + loc[1];
                    }

                    // Shifts by the root scroll, then grows each side by maskPadding. Example:
                    // padding 8 turns left 100, top 200, right 300, bottom 260 into 92, 192, 308,
                    // 268.
                    viewLocation.top += rootScrollY;
                    viewLocation.bottom += rootScrollY;
                    int maskPadding = RecordingSession.config.settings.maskPadding;
                    if (maskPadding > 0) {
                        viewLocation.top -= maskPadding;
                        viewLocation.bottom += maskPadding;
                        viewLocation.left -= maskPadding;
                        viewLocation.right += maskPadding;
                    }
                }

                if (viewLocation != null) {
                    visibleRects.add(viewLocation);
                }
            }
        }

        return visibleRects;
    }

    /**
     * Copies each registered SurfaceView of this activity into a fresh bitmap with PixelCopy and
     * draws it with overlapping siblings cut out. Views that are detached, belong to another
     * context or are not VISIBLE are gathered during the loop and removed afterwards, since
     * removing from a list while iterating it with for-each would throw.
     */
    public static void drawUserSurfaceViews(Activity currentActivity, Canvas c) {
        List deadSurfaceViews = new ArrayList();

        for (Object o : userSurfaceViews) {
            SurfaceView surfaceView = (SurfaceView) o;
            if (!surfaceView.isAttachedToWindow() || surfaceView.getContext() != currentActivity || surfaceView.getVisibility() != View.VISIBLE) {
                deadSurfaceViews.add(surfaceView);
                continue;
            }

            try {
                Bitmap copy = Bitmap.createBitmap(surfaceView.getWidth(), surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
                // copySucceeded is also handed to PixelCopyListener. If the generation id is still
                // unchanged after the 50 ms wait it is forced false; otherwise the value the
                // listener left decides.
                AtomicBoolean copySucceeded = new AtomicBoolean(false);
                int bitmapInitialGenerationId = copy.getGenerationId();
                CountDownLatch latch = new CountDownLatch(1);
                PixelCopy.request(surfaceView, copy, new PixelCopyListener(copySucceeded, latch, 1), new Handler(Looper.getMainLooper()));
                if (copy.getGenerationId() > bitmapInitialGenerationId) {
                    copySucceeded.set(true);
                } else {
                    latch.await(50L, TimeUnit.MILLISECONDS);
                    if (copy.getGenerationId() == bitmapInitialGenerationId) {
                        copySucceeded.set(false);
                    }
                }

                if (copySucceeded.get()) {
                    drawClippedView(surfaceView, copy, c);
                } else {
                    Logger.debug("ScreenshotUtils", "drawUserDefinedSurfaceViews, bitmapTaked is false");
                }
            } catch (Exception e) {
                Logger.warn("ScreenshotUtils", "Unable to draw user defined surface view!");
            }
        }

        // removeAll returns true only when at least one entry was removed, so the release is
        // logged only then.
        if (userSurfaceViews.removeAll(deadSurfaceViews)) {
            Logger.debug("ScreenshotUtils", "released " + deadSurfaceViews.size() + " user defined surface views");
        }
    }

    /**
     * Draws the surface copy at the view's global visible position. First, at each level up the
     * parent chain, it erases every area of the copy overlapped by another child, so those views
     * are not hidden by the copy. The walk stops at the first parent that isn't a ViewGroup, and
     * the copy bitmap is modified in place.
     */
    public static void drawClippedView(View view, Bitmap b, Canvas c) {
        Rect viewRect = new Rect();
        Point viewPoint = new Point();
        view.getGlobalVisibleRect(viewRect, viewPoint);
        Canvas canvas = new Canvas(b);
                for (ViewParent p = view.getParent(); p instanceof ViewGroup; p = view.getParent()) {
                    ViewGroup group = (ViewGroup) p;

                    for (int i = 0; i < group.getChildCount(); ++i) {
                View v = group.getChildAt(i);
                        if (v != view) {
                            Rect siblingRect = new Rect();
                            v.getGlobalVisibleRect(siblingRect);
                            siblingRect.left -= viewPoint.x;
                            siblingRect.right -= viewPoint.x;
                            siblingRect.top -= viewPoint.y;
                            siblingRect.bottom -= viewPoint.y;
                            // Both rects are moved into the copy's own coordinates.
                            Rect intersect = new Rect(viewRect);
                            intersect.offset(-viewPoint.x, -viewPoint.y);
                            if (intersect.intersect(siblingRect)) {
                                // The PorterDuff CLEAR mode makes overlapped pixels transparent
                                // instead of painting them. The paint is created once and kept in
                                // ScreenPaints.
                                if (ScreenPaints.clearPaint == null) {
                                    ScreenPaints.clearPaint = new Paint();
                                    ScreenPaints.clearPaint.setStyle(Paint.Style.FILL);
                                    ScreenPaints.clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                                }

                                canvas.drawRect(intersect, ScreenPaints.clearPaint);
                            }
                        }
            }

            // Moving up to the group makes the next level skip this branch and examine the group's
            // own siblings.
            view = group;
        }

        c.drawBitmap(b, viewRect.left, viewRect.top, null);
    }

    /**
     * Pixel height a visible-frame gap must exceed to count as a keyboard. 0 means not yet
     * computed; it is set from screen density on the first keyboard check.
     */
    public static final AtomicInteger keyboardThreshold;
    public static Bitmap bitmapCachedMain = null;
    public static Bitmap bitmapCachedPixelCopy = null;
    /**
     * One shared watcher instance is attached to every EditText that is found.
     */
    public static final KeyboardClickWatcher textWatcher = new KeyboardClickWatcher();
    public static final AtomicBoolean textWatcherInjected = new AtomicBoolean(false);
    public static final AtomicBoolean keyboardShown = new AtomicBoolean(false);
    /**
     * SurfaceViews copied onto the first window's pass. drawUserSurfaceViews drops entries once
     * they are detached, hidden or tied to another activity.
     */
    public static final List userSurfaceViews = Collections.synchronizedList(new ArrayList());
    /**
     * Mask rectangles from the last window pass, repainted by the next pass and refilled according
     * to keepPreviousRects.
     */
    public static final List previousMaskRects = Collections.synchronizedList(new ArrayList());

    static {
        keyboardThreshold = new AtomicInteger(0);
    }
}
