/*
 * Turns a screen change into a JSON string by adding the class name, title, screen type name and
 * manual flag to the object that getJsonObject returns. The timestamp is fixed when the
 * constructor runs, not when toJson is called.
 */
package pro.userx.streaming.events;

import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

import pro.userx.server.model.request.DeviceScreenType;

/** A screen change, timed by elapsedRealtime when it is made. */
public class ScreenStreamEvent extends BaseStreamEvent {
   private final String className;
   private final String title;
   private final DeviceScreenType screenType;
   private final boolean manual;

   public ScreenStreamEvent(final String className, final String title, final DeviceScreenType screenType, final boolean manual) {
      // elapsedRealtime counts from boot, including time spent in deep sleep, so wall-clock
      // changes do not affect it.
      super(StreamEventType.SCREEN, SystemClock.elapsedRealtime());
      this.className = className;
      this.title = title;
      this.screenType = screenType;
      this.manual = manual;
   }

   @Override
   public String toJson() throws JSONException {
      final JSONObject json = this.getJsonObject();
      json.put("className", this.className);
      json.put("title", this.title);
      // screenType must not be null here, or name() throws a NullPointerException.
      json.put("screenType", this.screenType.name());
      json.put("manual", this.manual);
      return json.toString();
   }
}
