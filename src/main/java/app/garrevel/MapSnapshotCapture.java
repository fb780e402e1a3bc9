/*
 * Finds a map view by class name and draws its TextureView's current frame onto the canvas at the
 * texture's window position. The Google map is searched from a given root, the Yandex one from the
 * activity's decor view.
 */
package app.garrevel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.TextureView;
import android.view.View;

/**
 * Map views render into a TextureView that View.draw leaves blank; its current bitmap is drawn in
 * its place. Does nothing when no map library is present.
 */
public abstract class MapSnapshotCapture {
    static final String MAP_VIEW = "com.google.android.gms.maps.MapView";
    static final String MAPKIT_VIEW = "com.yandex.mapkit.mapview.MapView";

    public static void drawMapSnapshot(View root, Canvas canvas) {
        drawMap(root, ReflectUtil.classForName(MAP_VIEW), canvas);
    }

    public static void drawYandexMap(Activity activity, Canvas canvas) {
        if (activity != null && activity.getWindow() != null) {
            drawMap(activity.getWindow().getDecorView(), ReflectUtil.classForName(MAPKIT_VIEW), canvas);
        }
    }

    static void drawMap(View root, Class mapClass, Canvas canvas) {
        if (root == null || mapClass == null) {
            return;
        }
        View map = ViewHierarchyUtils.findViewByClass(root, mapClass);
        // Only one TextureView inside one map view is drawn; a hidden or not yet available texture
        // has no frame to copy.
        TextureView texture = map == null ? null : (TextureView) ViewHierarchyUtils.findViewByClass(map, TextureView.class);
        if (texture == null || !texture.isShown() || !texture.isAvailable()) {
            return;
        }
        Bitmap bitmap = texture.getBitmap();
        if (bitmap != null) {
            int[] location = new int[2];
            texture.getLocationInWindow(location);
            // Window coordinates serve as canvas offsets, so the canvas is taken to cover the
            // whole window from its top-left.
            canvas.drawBitmap(bitmap, location[0], location[1], null);
        }
    }
}
