package pro.userx.server.model.request;

import android.content.Context;

/** The body of api/uploadAppIcon: the app package and its icon as base64 PNG. */
public final class UploadAppIconRequest {
    public final String appPackage;
    public final String icon;

    public UploadAppIconRequest(Context context, String icon) {
        this.appPackage = context.getPackageName();
        this.icon = icon;
    }
}
