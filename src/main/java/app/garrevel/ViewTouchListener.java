/*
 * Holds three touch behaviours in one class, chosen by kind, each with its own target type. Kind 0
 * records taps on popup views as gestures, moving window coordinates to screen coordinates with a
 * Rect. Kind 1 dismisses an in-app message when the touch lands outside it. Any other kind posts a
 * delayed popup dismiss on a press and cancels it on release. attachTouchListener spreads kind 0
 * listeners over a view tree. The target is cast by kind, so a target of the wrong type throws
 * ClassCastException on the first touch.
 */
package app.garrevel;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import callbacks.DismissCallback;
import core.Logger;
import fiammodel.DismissListener;
import fiammodel.DismissType;
import fiam.FiamHolder;
import fiam.FiamManager;
import popup.DismissRunnable;
import popup.PopupState;
import logging.DebugLog;

public final class ViewTouchListener implements View.OnTouchListener {
    public final int kind;
    public final Object target;

    public ViewTouchListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Recurses into every descendant. The passed view itself gets no listener. The Rect offsets
     * window touch coordinates to screen coordinates.
     */
    public static void attachTouchListener(View view, Rect rect) {
        // A view that is not a ViewGroup gets nothing, so a leaf passed directly is left
        // unchanged.
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int i = 0;
            int childCount = viewGroup.getChildCount();
            while (i < childCount) {
                View child = viewGroup.getChildAt(i);
                // A view holds one OnTouchListener, so this replaces any listener the child
                // already had.
                child.setOnTouchListener(new ViewTouchListener(rect, 0));
                attachTouchListener(child, rect);
                i++;
            }
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean consumed = false;
        switch (this.kind) {
            case 0:
                // Only the release of a touch is recorded; down and move events pass through
                // untouched.
                if (MotionEvent.ACTION_UP != motionEvent.getAction()) {
                    return false;
                }
                try {
                    EventBucket eventBucket = new EventBucket(0);
                    eventBucket.fromPopup = true;
                    // Only the first pointer is used, so a multi-touch release is recorded at
                    // pointer 0's position.
                    float x = motionEvent.getX(0);
                    float y = motionEvent.getY(0);
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    int localX = location[0] + (int) x;
                    // Example: rect.left 100, the view at x 10 in its window and x 25.7 give
                    // localX 35 and screenX 135.
                    int screenX = ((Rect) this.target).left + localX;
                    int localY = location[1] + (int) y;
                    int screenY = ((Rect) this.target).top + localY;
                    eventBucket.events.add(new TouchPoint(SystemClock.elapsedRealtime(), screenX, screenY));
                    // The hit lookup uses window-local coordinates, while the stored touch point
                    // uses screen coordinates.
                    RecordingSession.instance.recordGesture(eventBucket, ViewHierarchyUtils.getViewInfoAt(view, localX, localY, false), GestureType.TAP);
                    // Returning false leaves the touch to the view's own handling; the listener
                    // only observes.
                    return false;
                } catch (Exception e) {
                    Logger.logThrowable("PopupMenuTouchListener", e);
                    return false;
                }
            case 1:
                FiamHolder fiamHolder = (FiamHolder) this.target;
                FiamManager fiamManager = fiamHolder.manager;
                // The listener is told first, then the manager state is cleared, so this
                // dismissal is not reported again.
                if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    DismissListener dismissListener = fiamManager.dismissListener;
                    if (dismissListener != null) {
                        ((DismissCallback) dismissListener).onDismiss(DismissType.UNKNOWN_DISMISS_TYPE);
                    }
                    Activity activity = fiamHolder.activity;
                    DebugLog.log("Dismissing fiam");
                    fiamManager.dismiss(activity);
                    fiamManager.currentMessage = null;
                    fiamManager.dismissListener = null;
                    consumed = true;
                }
                // True is returned only for an outside touch, so other events reach the window
                // normally.
                return consumed;
            default:
                PopupState popupState = (PopupState) this.target;
                DismissRunnable dismissRunnable = popupState.dismissRunnable;
                Handler handler = popupState.handler;
                PopupWindow popupWindow = popupState.popupWindow;
                int action = motionEvent.getAction();
                int x2 = (int) motionEvent.getX();
                int y2 = (int) motionEvent.getY();
                // A dismiss is posted only for a press inside a showing popup's bounds. Example:
                // with width 300, x 299 posts it and x 300 does not.
                if (action != MotionEvent.ACTION_DOWN || popupWindow == null || !popupWindow.isShowing() || x2 < 0 || x2 >= popupWindow.getWidth() || y2 < 0 || y2 >= popupWindow.getHeight()) {
                    if (action == MotionEvent.ACTION_UP) {
                        // Any release cancels a pending dismiss, so only a press held for 250 ms
                        // closes the popup.
                        handler.removeCallbacks(dismissRunnable);
                        return false;
                    }
                    return false;
                }
                handler.postDelayed(dismissRunnable, 250);
                return false;
        }
    }
}
