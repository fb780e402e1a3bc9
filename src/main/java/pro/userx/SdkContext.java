/*
 * Keeps the application context in a static field once init has run, and builds server URLs from
 * stored preferences. init must run before getAppPackage, which reads that field. init also points
 * the streaming root at userx/streams under the app's files directory. Both URL getters pass the
 * stored value through withSlash.
 */
package pro.userx;

import android.content.Context;

import java.io.File;

import app.garrevel.StreamingService;
import config.ConfigStore;

/** The app context the SDK keeps, and the package and server URLs it reports to. */
public final class SdkContext {
    private static Context context;

    public static void init(Context appContext) {
        // The application context is kept rather than the context passed in, so the static field
        // does not hold on to a shorter-lived context such as an activity.
        context = appContext.getApplicationContext();
        StreamingService.rootPath = new File(context.getFilesDir(), "userx/streams").getPath();
    }

    public static String getAppPackage() {
        return context.getPackageName();
    }

    public static String getUploadServerUrl() {
        return withSlash(ConfigStore.storage.preferences.getString("UPLOAD_SERVER_URL", ""));
    }

    public static String getApiServerUrl() {
        return withSlash(ConfigStore.storage.preferences.getString("API_SERVER_URL", ""));
    }

    private static String withSlash(String url) {
        // Adds a slash only when one is missing: "a/" stays "a/" and "a" becomes "a/".
        return url.endsWith("/") ? url : url + "/";
    }
}
