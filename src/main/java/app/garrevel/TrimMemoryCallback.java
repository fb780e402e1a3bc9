/*
 * Receives the system's memory callbacks and acts only on trim requests. For those it flags the
 * recording session's state, logs the level and passes it to the session; configuration changes
 * and low-memory calls are ignored.
 */
package app.garrevel;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import core.Logger;

public final class TrimMemoryCallback implements ComponentCallbacks2 {
    public final RecordingSession session;

    public TrimMemoryCallback(RecordingSession recordingSession) {
        this.session = recordingSession;
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
    }

    @Override
    public final void onLowMemory() {
    }

    @Override
    public final void onTrimMemory(int level) {
        RecordingSession recordingSession = this.session;
        recordingSession.state.memoryTrimmed = true;
        Logger.logInfoTagged("UserX", "onTrimMemory level: " + level);
        recordingSession.handleTrimMemory(level);
    }
}
