/*
 * Turns text edits into synthetic keyboard taps for the recording session. Each text change made
 * while ScreenshotUtils.keyboardShown is set is reported as a TAP gesture on a fixed "Keyboard"
 * screen. The gesture and screen are single static objects built once in the static block. Each
 * tap rewrites the one point's timestamp and passes the same bucket again, so every call shares
 * and mutates that state. Exceptions from either path are logged and swallowed, so text editing in
 * the host view never sees them.
 */
package app.garrevel;

import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;

import core.Logger;
import pro.userx.Bounds;

public final class KeyboardClickWatcher implements TextWatcher {
    public static final EventBucket keyboardEvent;
    public static final NativeViewInfo keyboardScreen;

    @Override
    public final void afterTextChanged(Editable e) {
        try {
            if (ScreenshotUtils.keyboardShown.get()) {
                // Text changed while the keyboard is visible: treat it as a keyboard tap
                Logger.logInfoTagged("UserXTextWatcher", "looks like keyboard clicked, send CLICK event");
                sendKeyboardTap();
            }
        } catch (Exception ex) {
            Logger.logErrorWithCause(
                    "UserXTextWatcher",
                    "Error in UserXTextWatcher!",
                    ex
            );
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // ignored
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        // ignored
    }

    public static void sendKeyboardTap() {
        try {
            // Overwrites the timestamp of the single shared point instead of building a new
            // bucket, so a gesture recorded earlier sees the new time if it still holds this
            // object.
            keyboardEvent.events.get(0).timestamp = SystemClock.elapsedRealtime();

            RecordingSession session = RecordingSession.instance;
            session.recordGesture(keyboardEvent, keyboardScreen, GestureType.TAP);
        } catch (Exception ex) {
            Logger.logErrorWithCause(
                    "UserXTextWatcher",
                    "Error in sendInputKeyEvent!",
                    ex);
        }
    }

    static {
        // Zero bounds give the keyboard screen no real position; only its "Keyboard" label sets it
        // apart.
        Bounds bounds = new Bounds(0, 0, 0, 0);
        keyboardScreen = new NativeViewInfo("", "Keyboard", "", false, false, bounds, 0);

        TouchPoint point = new TouchPoint(0L, 0, 0);
        // The no-arg constructor leaves events null, so the list is assigned before the single
        // point is added; sendKeyboardTap reads index 0 and relies on exactly this point.
        EventBucket event = new EventBucket();
        event.closed = false;
        event.sequenceId = 0;
        event.events = new ArrayList<>();
        event.events.add(point);
        keyboardEvent = event;
    }
}
