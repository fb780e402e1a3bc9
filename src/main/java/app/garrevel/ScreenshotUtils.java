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
import com.google.android.gms.internal.measurement.u3_2;
import com.google.android.gms.internal.measurement.y4_2;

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

import pro.userx.server.model.response.VideoQuality;

public abstract class ScreenshotUtils {

    /**
     * Returns the shared cached bitmap, not a copy, so the next capture overwrites it. Returns
     * null when no activity is found or when the computed size is zero. Errors while drawing are
     * logged, and whatever was drawn so far is returned.
     */
    public static Bitmap captureScreenshot(List handles, Activity activity, boolean captureKeyboard, boolean sessionIdentifier, VideoQuality qualityLevel, boolean enableScreenshotBlur) {
        // A null activity falls back to u3_2.c().
        Activity currentActivity = activity == null ? u3_2.c() : activity;
        if (currentActivity == null) return null;
        Bitmap[] tempBitmap = new Bitmap[]{ null};

        WebView webView = WebViewHighlighter.findWebView(currentActivity);
        if (webView != null) {
            try {
                WebViewHighlighter.hideLatch = new CountDownLatch(1);
                // The hide task must run on the main thread. If this method itself runs there, the
                // task cannot start during the wait, so the wait always times out.
                new Handler(RecordingSession
                    .getContext()
                    .getMainLooper())
                    .post(new KindRunnable(webView, 28));
                // On timeout the capture still goes ahead; only a warning is logged.
                if (!WebViewHighlighter.hideLatch.await(300L, TimeUnit.MILLISECONDS)) {
                    Logger2.print("ACME:WEBVIEW: Unable to get WebView hidden elements. Possible leak of personal data.");
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        try {
            drawRootsToBitmap(handles, currentActivity, tempBitmap, qualityLevel, captureKeyboard, sessionIdentifier, enableScreenshotBlur);
        } catch (Throwable t) {
            Logger2.exception("ScreenshotUtils", t);
        }
        return tempBitmap[0];
    }

    public static void drawRootsToBitmap(List handles, Activity currentActivity, Bitmap[] output, VideoQuality qualityLevel, boolean captureKeyboard, boolean sessionIdentifier, boolean enableScreenShotBlur) {
        // A null or empty handle list means every root window of the activity is captured.
        List snapshots = handles != null && !handles.isEmpty() ? handles : ViewHierarchyUtils.getGlobalRootWindows(currentActivity);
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

        // The scale is capped at maxRight / 250, so the image is at least about 250 px wide.
        // Example: with maxRight 1080 the cap is 4.32; a quality value of 2 gives a 540 px wide
        // image, and a value of 6 gives 250 px.
        float finalScale =
                Math.min((float) maxRight * 1.0F / 250.0F, qualityLevel.getValue());
        int width = (int) ((float) maxRight / finalScale);
        int height = (int) ((float) maxBottom / finalScale);
        if (width != 0 && height != 0) {
            // The main bitmap is reused between calls and only resized when the target size
            // changes. If reconfigure fails, a new bitmap is allocated.
            if (bitmapCachedMain == null) {
                bitmapCachedMain = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            } else if (bitmapCachedMain.getWidth() != width || bitmapCachedMain.getHeight() != height) {
                try {
                    bitmapCachedMain.reconfigure(width, height, bitmapCachedMain.getConfig());
                } catch (Exception exception) {
                    bitmapCachedMain = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Logger2.error("ScreenshotUtils", "bitmapCachedMain.reconfigure error! Create new bitmap.", exception);
                }
            }

            output[0] = bitmapCachedMain;

            try {
                Class fSView = ReflectUtil.findClass("io.flutter.embedding.android.FlutterSurfaceView");
                if (fSView != null) {
                    ViewGroup root = (ViewGroup) currentActivity.findViewById(android.R.id.content);
                    View fSViewInstance = ViewHierarchyUtils.findViewByClass(root.getChildAt(0), fSView);
                    if (fSViewInstance != null) {

                        // The generation id changes whenever pixels are written, so comparing it
                        // shows whether PixelCopy filled the bitmap. It is checked both before and
                        // after the wait because the result may already be there when request
                        // returns.
                        int bitmapCachedMainInitialGenerationId0 = bitmapCachedMain.getGenerationId();
                        CountDownLatch flutterLatch = new CountDownLatch(1);

                        // The listener is delivered on the main looper, so when called from the
                        // main thread the wait below always runs its full 50 ms.
                        PixelCopy.request((SurfaceView) fSViewInstance, bitmapCachedMain, new PixelCopyLatch(flutterLatch, 0), new Handler(Looper.getMainLooper()));

                        // After a successful Flutter copy the method returns here, so the masks,
                        // keyboard cover and timestamp below are not drawn on this frame.
                        if (bitmapCachedMain.getGenerationId() > bitmapCachedMainInitialGenerationId0) {
                            return;
                        }


                        flutterLatch.await(50L, TimeUnit.MILLISECONDS);

                        if (bitmapCachedMain.getGenerationId() != bitmapCachedMainInitialGenerationId0) {
                            return;
                        }
                    }
                }
            } catch (Exception ignored) {
            }

            Bitmap mainBitmap = output[0];

            KeyboardInfo keyboardInfo;
            if (captureKeyboard) {

                // The threshold is 100 dp in pixels, computed once; 0 means not yet set. Example:
                // densityDpi 480 gives 300 px.
                if (keyboardThreshold.get() == 0) {
                    int dens = currentActivity.getResources().getDisplayMetrics().densityDpi;
                    keyboardThreshold.set(Math.round((float) dens / 160.0F * 100.0F));
                }

                ViewGroup root = (ViewGroup) currentActivity.findViewById(android.R.id.content);
                View contentView = root.getChildAt(0);
                if (contentView != null) {
                    Rect rVKeyboard = new Rect();
                    contentView.getWindowVisibleDisplayFrame(rVKeyboard);
                    View rootView = contentView.getRootView();
                    int bottomKeyboard = rootView.getHeight();
                    // Keyboard height is the root view height minus the visible frame height.
                    // Example: root 2400 and visible 1500 give 900, which is above the threshold.
                    // Smaller gaps are ignored.
                    int kHeight = bottomKeyboard - rVKeyboard.height();
                    if (kHeight > keyboardThreshold.get()) {
                        // The first argument receives the keyboard height, not a y position.
                        keyboardInfo = new KeyboardInfo(kHeight, bottomKeyboard, rootView.getWidth());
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
            String message;
            if (RecordingSession.config.settings.textWatcherEnabled) {
                try {
                    // Watchers are attached once per keyboard appearance. The flag is reset when
                    // the keyboard hides, so the next appearance scans the views again.
                    if (keyboardVisible && !textWatcherInjected.get()) {
                        textWatcherInjected.set(true);

                        ViewGroup root = (ViewGroup) currentActivity.findViewById(android.R.id.content);
                        View mainView = root.getChildAt(0);
                        if (mainView != null) {
                            List editTexts = new ArrayList();
                            if (EditText.class.isInstance(mainView)) {
                                editTexts.add(mainView);
                            } else if (mainView instanceof ViewGroup) {
                                ViewGroup viewGroup = (ViewGroup) mainView;
                                int childCount = viewGroup.getChildCount();

                                for (int i = 0; i < childCount; ++i) {
                                    View child = viewGroup.getChildAt(i);
                                    // Only one EditText is found under each direct child.
                                    View editText = ViewHierarchyUtils.findViewByClass(child, EditText.class);
                                    if (editText != null) {
                                        editTexts.add(editText);
                                    }
                                }
                            }

                            Iterator iterator = editTexts.iterator();

                            while (iterator.hasNext()) {
                                View view = (View) iterator.next();
                                EditText editText = (EditText) view;
                                // Removing before adding keeps a field from getting the same
                                // watcher twice.
                                editText.removeTextChangedListener(textWatcher);
                                editText.addTextChangedListener(textWatcher);
                            }
                        }

                        message = "Text watcher injected";
                        Logger2.debug("ScreenshotUtils", message);
                    } else if (!keyboardVisible && textWatcherInjected.get()) {
                        // The watchers stay attached to the fields; only the flag is cleared.
                        textWatcherInjected.set(false);
                        message = "Release text watcher";
                        Logger2.debug("ScreenshotUtils", message);
                    }
                } catch (Exception exception) {
                    Logger2.error("ScreenshotUtils", "error in getKeyboardInfo!", exception);
                }
            }
            // Updated on every capture, whether or not the text watcher setting is on.
            keyboardShown.set(keyboardVisible);

            int popupCount = 0;

            for (Object obj : snapshots) {
                final ViewSnapshot viewSnapshot = (ViewSnapshot) obj;
                // windows with FLAG_SECURE are painted over instead of captured
                boolean isTargetFrame = false;
                if (enableScreenShotBlur) {
                    Object windowObject = ReflectUtil.getFieldValue(viewSnapshot.view, "mWindow");
                    if (windowObject == null) {
                        windowObject = ReflectUtil.getFieldValue(viewSnapshot.view, "this$0");
                    }
                    // 0x2000 is FLAG_SECURE. Such windows get only a filled rectangle over the
                    // view area and skip all other drawing.
                    isTargetFrame = windowObject instanceof Window && (((Window) windowObject).getAttributes().flags & 0x2000) == 8192;
                }
                // Only the first snapshot counts as the main view. The counter is raised in
                // finally, so a failing window still advances it.
                boolean mainView = popupCount == 0;
                try {
                    WindowManager.LayoutParams params = viewSnapshot.params;
                    Rect boundsInScreen = viewSnapshot.bounds;
                    View view = viewSnapshot.view;
                    // Flag 2 is FLAG_DIM_BEHIND: everything drawn so far is darkened before this
                    // window goes on top. Example: dimAmount 0.6 gives alpha 153.
                    if ((params.flags & 2) == 2) {
                        float dimMargin = viewSnapshot.params.dimAmount * 255.0F;
                        (new Canvas(mainBitmap)).drawARGB((int) dimMargin, 0, 0, 0);
                    }

                    int[] cacheLocation = new int[2];
                    view.getLocationInWindow(cacheLocation);
                    Canvas canvas = new Canvas(mainBitmap);
                    // Screen offsets are divided by the scale, then the canvas is scaled down, so
                    // the view draws in its own full-size pixel coordinates.
                    canvas.translate((float) boundsInScreen.left / finalScale, (float) (boundsInScreen.top + cacheLocation[1]) / finalScale);
                    float finalScaleReciprocal = 1.0F / finalScale;
                    canvas.scale(finalScaleReciprocal, finalScaleReciprocal);
                    if (isTargetFrame) {
                        canvas.drawRect((float) (cacheLocation[0] + view.getWidth()), (float) (cacheLocation[1] + view.getHeight()), (float) cacheLocation[0], (float) cacheLocation[1], y4_2.a());
                        continue;
                    }
                    // Masks are collected from a copy of the masked view list.
                    List allVisibleRects = collectVisibleRects(new ArrayList<>(RecordingSession.maskedViews), viewSnapshot);
                    boolean compatMode = RecordingSession.config.settings.compatMode;

                    Drawable background = view.getBackground();
                    if (background != null) {
                        background.draw(canvas);
                    }

                    // Outside compat mode the window is copied with PixelCopy. A missing window,
                    // an exception, or no pixels after 50 ms switches this window to compat mode.
                    if (!compatMode) {
                        Window window = (Window) ReflectUtil.getFieldValue(view, "mWindow");
                        try {
                            if (window != null) {
                                int width2 = view.getMeasuredWidth();
                                int height2 = view.getMeasuredHeight();
                                // An unmeasured view falls back to the snapshot's right and bottom
                                // edges as its size.
                                if (width2 == 0 || height2 == 0) {
                                    width2 = boundsInScreen.right;
                                    height2 = boundsInScreen.bottom;
                                }

                                if (bitmapCachedPixelCopy == null) {
                                    bitmapCachedPixelCopy = Bitmap.createBitmap(width2, height2, Bitmap.Config.ARGB_8888, true);
                                } else if (bitmapCachedPixelCopy.getWidth() != width2 || bitmapCachedPixelCopy.getHeight() != height2) {
                                    try {
                                        bitmapCachedPixelCopy.reconfigure(width2, height2, mainBitmap.getConfig());
                                    } catch (Exception exception) {
                                        bitmapCachedPixelCopy = Bitmap.createBitmap(width2, height2, Bitmap.Config.ARGB_8888);
                                        Logger2.error("ScreenshotUtils", "bitmapCachedPixelCopy.reconfigure error! Create new bitmap.", exception);
                                    }
                                }

                                int bitmapCachedPixelCopyInitialGenerationId = bitmapCachedPixelCopy.getGenerationId();
                                CountDownLatch latch = new CountDownLatch(1);
                                PixelCopy.request(window, bitmapCachedPixelCopy, new PixelCopyLatch(latch, 1), new Handler(Looper.getMainLooper()));
                                if (bitmapCachedPixelCopy.getGenerationId() <= bitmapCachedPixelCopyInitialGenerationId) {
                                    latch.await(50L, TimeUnit.MILLISECONDS);
                                    if (bitmapCachedPixelCopy.getGenerationId() == bitmapCachedPixelCopyInitialGenerationId) {
                                        compatMode = true;
                                    }
                                }

                                if (!compatMode) {
                                    canvas.drawBitmap(bitmapCachedPixelCopy, 0.0F, 0.0F, null);
                                }

                                // Cleared after each use so the shared buffer starts transparent
                                // for the next window.
                                bitmapCachedPixelCopy.eraseColor(Color.TRANSPARENT);
                            } else {
                                compatMode = true;
                            }
                        } catch (Exception exception) {
                            compatMode = true;
                        }
                    }

                    // Compat mode draws the view only when compatDrawEnabled is set; otherwise the
                    // window keeps just its background.
                    if (compatMode) {
                        compatMode = RecordingSession.config.settings.compatDrawEnabled;
                    }

                    if (compatMode) {
                        try {
                            viewSnapshot.view.draw(canvas);
                        } catch (Exception exception) {
                            Logger2.errorMessage("ScreenshotUtils", "View.draw in compat logic error! Msg: " + exception.getMessage());
                        }
                    }

                    WebViewHighlighter.drawHighlights(currentActivity, mainView, cacheLocation, canvas);
                    int rectSize = allVisibleRects.size();

                    int prevSize;
                    // Masks are painted after the window content so that they cover it.
                    for (prevSize = 0; prevSize < rectSize; ++prevSize) {
                        Rect rec = (Rect) allVisibleRects.get(prevSize);
                        canvas.drawRect(rec, y4_2.a());
                    }

                    // Rects from the previous pass are painted again before the list is replaced,
                    // so a masked view that just moved is also covered at its old place. The list
                    // is shared by all windows in this loop.
                    Iterator rectIterator = previousRectsWhiteList.iterator();

                    while (rectIterator.hasNext()) {
                        Rect rect = (Rect) rectIterator.next();
                        canvas.drawRect(rect, y4_2.a());
                    }

                    previousRectsWhiteList.clear();
                    // Without keepPreviousRects the list stays empty and the step above paints
                    // nothing.
                    if (RecordingSession.config.settings.keepPreviousRects) {
                        previousRectsWhiteList.addAll(allVisibleRects);
                    }
                    if (compatMode) {
                        MapSnapshotCapture.drawMapSnapshot(viewSnapshot.view, canvas);
                    }

                    try {
                        MapSnapshotCapture.drawYandexMap(currentActivity, canvas);
                    } catch (Exception exception) {
                        Logger2.error("MapsService", "drawYandexMap error!", exception);
                    }
                    // User surface views belong to the activity's window, so only its pass
                    // draws them.
                    if (mainView) {
                        drawUserSurfaceViews(currentActivity, canvas);
                    }
                } catch (Throwable t) {
                    Logger2.error("ScreenshotUtils", "DrawRootsToBitmapError!", t);
                } finally {
                    ++popupCount;
                }
            }
            // The keyboard area is covered in black and labelled. Example: bottom 2400 and height
            // 900 cover y 1500 to 2400, with the label at y 2000.
            if (keyboardVisible) {
                Canvas c = new Canvas(mainBitmap);
                float scale = 1.0F / finalScale;
                c.scale(scale, scale);

                float y_ = (float) (keyboardInfo.bottom - keyboardInfo.top);
                float right = (float) keyboardInfo.width;
                float bottom = (float) keyboardInfo.bottom;
                if (y4_2.d == null) {
                    y4_2.d = new Paint();
                    y4_2.d.setStyle(Paint.Style.FILL);
                    y4_2.d.setColor(-16777216);
                }

                c.drawRect(0.0F, y_, right, bottom, y4_2.d);
                float x = (float) (keyboardInfo.width / 2);
                float y = (float) (keyboardInfo.bottom - keyboardInfo.bottom / 6);
                x -= 100.0F;
                if (y4_2.e == null) {
                    y4_2.e = new Paint();
                    y4_2.e.setStyle(Paint.Style.FILL);
                    y4_2.e.setColor(-1);
                    y4_2.e.setTextSize(50.0F);
                }

                c.drawText("Keyboard", x, y, y4_2.e);
            }

            // Draws a grey band 50 px high across the top, sized from the system display width,
            // and writes the capture time on it.
            if (sessionIdentifier) {
                Canvas canvas = new Canvas(mainBitmap);
                float scale = 1.0F / finalScale;
                canvas.scale(scale, scale);

                Paint paint2r = new Paint();
                paint2r.setStyle(Paint.Style.FILL);
                paint2r.setColor(-7829368); // Grey
                paint2r.setAlpha(150);
                float x = 0.0F;
                float y = 0.0F;
                float w = Resources.getSystem().getDisplayMetrics().widthPixels;
                float h = 50.0F;
                canvas.drawRect(x, y, w, h, paint2r);
                Paint textHelper = new Paint();
                textHelper.setColor(-1);
                textHelper.setTextSize(40.0F);
                SimpleDateFormat formattedDate = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z");
                String formattedDateString = formattedDate.format(new Date(c_2.e()));
                canvas.drawText(formattedDateString, (float) (Resources.getSystem().getDisplayMetrics().widthPixels / 2 - 250), 40.0F, textHelper);
            }
        }
    }

    /**
     * Returns, in window pixels, the rects of masked views that are shown, attached and in the
     * same window as the snapshot. A missing window id on either side counts as a match, and
     * cleared weak references are skipped.
     */
    public static ArrayList collectVisibleRects(ArrayList viewList, ViewSnapshot viewSnapshot) {
        ArrayList visibleRects = new ArrayList();
        Rect tempRect = new Rect();
        View view = viewSnapshot.view;
        view.getWindowVisibleDisplayFrame(tempRect);
        int xMovementDueToBlur = 0;
        try {
            // mRootScrollY is read by reflection when present and shifts every rect vertically;
            // without it the shift is 0.
            Field field = ReflectUtil.findField(view.getClass(), "mRootScrollY");
            if (field != null) {
                field.setAccessible(true);
                Object object = field.get(view);
                if (object instanceof Integer) {
                    xMovementDueToBlur = (Integer) object;
                }
            }
        } catch (Exception ignored) {
        }

        Rect viewLocation;
        for (Object o : viewList) {
            WeakReference ref = (WeakReference) o;
            View viewVisibleOptimisation = (View) ref.get();
            if (viewVisibleOptimisation != null) {
                viewLocation = null;
                if (viewVisibleOptimisation.isShown() && viewVisibleOptimisation.isAttachedToWindow() && (viewVisibleOptimisation.getWindowId() == null || view.getWindowId() == null || viewVisibleOptimisation.getWindowId().equals(view.getWindowId()))) {
                    int[] loc = new int[2];
                    viewVisibleOptimisation.getLocationInWindow(loc);
                    viewLocation = new Rect(loc[0], loc[1], loc[0] + viewVisibleOptimisation.getWidth(), loc[1] + viewVisibleOptimisation.getHeight());
                    if (Math.max(viewSnapshot.bounds.top - tempRect.top, viewSnapshot.bounds.bottom - tempRect.bottom) > 100) {
                        int hView = viewLocation.bottom - viewLocation.top;
                        viewLocation.top = loc[1];
                        viewLocation.bottom = hView + loc[1];
                    }

                    viewLocation.top += xMovementDueToBlur;
                    viewLocation.bottom += xMovementDueToBlur;
                    // Padding grows each rect on all sides. Example: padding 8 turns a 100 x 40
                    // view into 116 x 56.
                    int blurPx = RecordingSession.config.settings.maskPadding;
                    if (blurPx > 0) {
                        viewLocation.top -= blurPx;
                        viewLocation.bottom += blurPx;
                        viewLocation.left -= blurPx;
                        viewLocation.right += blurPx;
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
     * Copies each registered SurfaceView with PixelCopy and draws it onto the frame. Entries that
     * are detached, belong to another activity or are not VISIBLE are removed after the loop, not
     * while iterating.
     */
    public static void drawUserSurfaceViews(Activity currentActivity, Canvas c) {
        List deadSurfaceViews = new ArrayList();

        for (Object o : userSurfaceViews) {
            SurfaceView surfaceView = (SurfaceView) o;
            if (!surfaceView.isAttachedToWindow() || surfaceView.getContext() != currentActivity || surfaceView.getVisibility() != 0) {
                deadSurfaceViews.add(surfaceView);
                continue;
            }

            try {
                // A fresh bitmap is made per view. A zero size makes createBitmap throw, which is
                // logged, and the view is skipped.
                Bitmap bmp = Bitmap.createBitmap(surfaceView.getWidth(), surfaceView.getHeight(), Bitmap.Config.ARGB_8888);
                AtomicBoolean requestPixelCopySuccessfully = new AtomicBoolean(false);
                int bitmapInitialGenerationId = bmp.getGenerationId();
                CountDownLatch latch = new CountDownLatch(1);
                PixelCopy.request(surfaceView, bmp, new PixelCopyListener(requestPixelCopySuccessfully, latch, 1), new Handler(Looper.getMainLooper()));
                if (bmp.getGenerationId() > bitmapInitialGenerationId) {
                    requestPixelCopySuccessfully.set(true);
                } else {
                    latch.await(50L, TimeUnit.MILLISECONDS);
                    if (bmp.getGenerationId() == bitmapInitialGenerationId) {
                        requestPixelCopySuccessfully.set(false);
                    }
                }

                boolean bitmapTaked = requestPixelCopySuccessfully.get();
                if (bitmapTaked) {
                    drawClippedView(surfaceView, bmp, c);
                } else {
                    Logger2.debug("ScreenshotUtils", "drawUserDefinedSurfaceViews, bitmapTaked is false");
                }
            } catch (Exception e) {
                Logger2.warn("ScreenshotUtils", "Unable to draw user defined surface view!");
            }
        }

        if (userSurfaceViews.removeAll(deadSurfaceViews)) {
            Logger2.debug("ScreenshotUtils", "released " + deadSurfaceViews.size() + " user defined surface views");
        }
    }

    /**
     * Walks up through each ancestor ViewGroup and clears from the surface copy every area where
     * another child overlaps it, so those views are not painted over. The copy is then drawn at
     * the view's global position.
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
                            Rect viewRectJ = new Rect();
                            v.getGlobalVisibleRect(viewRectJ);
                            viewRectJ.left -= viewPoint.x;
                            viewRectJ.right -= viewPoint.x;
                            viewRectJ.top -= viewPoint.y;
                            viewRectJ.bottom -= viewPoint.y;
                            // Both rects are moved into the copy's own coordinates.
                            Rect intersect = new Rect(viewRect);
                            intersect.offset(-viewPoint.x, -viewPoint.y);
                            if (intersect.intersect(viewRectJ)) {
                                if (y4_2.b == null) {
                                    y4_2.b = new Paint();
                                    y4_2.b.setStyle(Paint.Style.FILL);
                                    y4_2.b.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                                }

                                canvas.drawRect(intersect, y4_2.b);
                            }
                        }
            }

            view = group;
        }

        c.drawBitmap(b, viewRect.left, viewRect.top, null);
    }

    /**
     * Shared static state: captures running at once would draw into the same cached bitmaps and
     * lists.
     */
    public static final AtomicInteger keyboardThreshold;
    public static Bitmap bitmapCachedMain = null;
    public static Bitmap bitmapCachedPixelCopy = null;
    public static final KeyboardClickWatcher textWatcher = new KeyboardClickWatcher();
    public static final AtomicBoolean textWatcherInjected = new AtomicBoolean(false);
    public static final AtomicBoolean keyboardShown = new AtomicBoolean(false);
    public static final List userSurfaceViews = Collections.synchronizedList(new ArrayList());
    public static final List previousRectsWhiteList = Collections.synchronizedList(new ArrayList());

    static {
        keyboardThreshold = new AtomicInteger(0);
    }
}
