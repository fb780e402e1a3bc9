/*
 * TOUCH stream event holding the gesture kind, the touched points with their times, the touched
 * view's class and title, two flags and the screen orientation. toJson starts from the base object
 * carrying type and tick and appends these fields, writing the points as an array of small
 * objects.
 */
package pro.userx.streaming.events;

import android.text.TextUtils;

import java.util.List;

import app.garrevel.GestureType;
import app.garrevel.TouchPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pro.userx.server.model.request.ScreenOrientation;

public class TouchStreamEvent extends BaseStreamEvent {
   private final GestureType kind;
   private final String viewClass;
   private final String viewTitle;
   /**
    * The list is stored as passed, not copied, so changes the caller makes to it later show up in
    * the JSON.
    */
   private final List<TouchPoint> points;
   private final boolean unresponsive;
   private final boolean insideDynamicList;
   private final ScreenOrientation screenOrientation;

   public TouchStreamEvent(final long tick, final GestureType kind, final List<TouchPoint> points, final String viewClass, final String viewTitle, boolean unresponsive, boolean insideDynamicList, final ScreenOrientation screenOrientation) {
      super(StreamEventType.TOUCH, tick);
      this.kind = kind;
      this.points = points;
      this.viewClass = viewClass;
      this.viewTitle = viewTitle;
      this.unresponsive = unresponsive;
      this.insideDynamicList = insideDynamicList;
      this.screenOrientation = screenOrientation;
   }

   public GestureType getKind() {
      return this.kind;
   }

   public List<TouchPoint> getPoints() {
      return this.points;
   }

   public ScreenOrientation getScreenOrientation() {
      return this.screenOrientation;
   }

   public String getViewClass() {
      return this.viewClass;
   }

   public String getViewTitle() {
      return this.viewTitle;
   }

   public boolean isInsideDynamicList() {
      return this.insideDynamicList;
   }

   public boolean isUnresponsive() {
      return this.unresponsive;
   }

   @Override
   public String toJson() throws JSONException {
      final JSONObject json = this.getJsonObject();
      // A null kind throws NullPointerException here.
      json.put("kind", this.kind.name());

      // Each TouchPoint becomes its own object with its timestamp under "tick": a point at x 120,
      // y 480 with timestamp 1500 gives {"x":120,"y":480,"tick":1500}. An empty list still writes
      // "points": [].
      final JSONArray points = new JSONArray();
      // A null points list throws NullPointerException here.
      for (TouchPoint point : this.points) {
         final JSONObject pointJson = new JSONObject();
         pointJson.put("x", point.x);
         pointJson.put("y", point.y);
         pointJson.put("tick", point.timestamp);
         points.put(pointJson);
      }
      json.put("points", points);

      // View class and title are written only when non-empty, so readers of the JSON must treat
      // both keys as optional.
      if (!TextUtils.isEmpty(this.viewClass)) {
         json.put("viewClass", this.viewClass);
      }
      if (!TextUtils.isEmpty(this.viewTitle)) {
         json.put("viewTitle", this.viewTitle);
      }

      // Both flags are always written, false included, unlike the optional view fields.
      json.put("unresponsive", this.unresponsive);
      json.put("insideDynamicList", this.insideDynamicList);
      // The orientation is written by its enum name; a null orientation throws
      // NullPointerException here.
      json.put("screenOrientation", this.screenOrientation.name());

      return json.toString();
   }
}
