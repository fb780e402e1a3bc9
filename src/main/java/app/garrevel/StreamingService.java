package app.garrevel;

import android.os.SystemClock;

import com.bumptech.glide.FileHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import core.Logger;
import pro.userx.streaming.events.BaseStreamEvent;
import pro.userx.streaming.events.SystemEventStreamEvent;

/**
 * The recorded streams on disk: one numeric folder per stream, whose meta.stream holds one JSON
 * event per line. Events go to the open stream named by name, and are dropped when none is open.
 */
public final class StreamingService {
    public static volatile String name;
    public static String rootPath;

    /** Set by SdkContext.init from the app's files folder. */
    public static String getStreamDirectory() {
        return rootPath;
    }

    public static String getStreamPath(String streamName) {
        return getStreamDirectory() + "/" + streamName;
    }

    /** The event is turned into JSON at once, since some callers change it afterwards. */
    public static synchronized void pushEvent(BaseStreamEvent event) {
        String stream = name;
        if (stream == null) {
            return;
        }
        File meta = new File(getStreamPath(stream), "meta.stream");
        try (FileOutputStream out = new FileOutputStream(meta, true)) {
            out.write((event.toJsonSafe() + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Logger.logErrorWithCause("StreamingService", "Unable to write event", e);
        }
    }

    public static void pushLogEvent(String message) {
        HashMap<String, String> data = new HashMap<>();
        data.put("message", message);
        pushEvent(new SystemEventStreamEvent(SystemClock.elapsedRealtime(), "LOG", data));
    }

    public static synchronized void deleteCurrentStream() {
        if (name != null) {
            FileHelpers.deleteRecursively(getStreamPath(name));
            name = null;
        }
    }
}
