/*
 * ACTIVITY stream event that adds an id and a phase to the base type and tick, and writes all four
 * as one JSON object.
 */
package pro.userx.streaming.events;

import android.text.TextUtils;

import app.garrevel.ActivityEventType;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityStreamEvent extends BaseStreamEvent {
   private final ActivityEventType phase;
   private final String id;

   public ActivityStreamEvent(final long tick, final String id, final ActivityEventType phase) {
      super(StreamEventType.ACTIVITY, tick);
      this.id = id;
      this.phase = phase;
   }

   public String getId() {
      return this.id;
   }

   public ActivityEventType getPhase() {
      return this.phase;
   }

   @Override
   public String toJson() throws JSONException {
      final JSONObject json = this.getJsonObject();
      // A null or empty id is left out of the JSON rather than written as an empty string.
      if (!TextUtils.isEmpty(this.id)) {
         json.put("id", this.id);
      }
      // The phase is written by its enum constant name; a null phase throws NullPointerException
      // here.
      json.put("phase", this.phase.name());
      return json.toString();
   }
}
