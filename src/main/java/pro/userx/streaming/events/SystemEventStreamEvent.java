/*
 * Builds a JSON string for a named system event from the base object plus the name and the data
 * map. Unlike a screen event, the caller supplies the tick.
 */
package pro.userx.streaming.events;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** A named system event (battery, log) with string data. */
public class SystemEventStreamEvent extends BaseStreamEvent {
   private final String name;
   private final HashMap<String, String> data;

   public SystemEventStreamEvent(final long tick, final String name, final HashMap<String, String> data) {
      super(StreamEventType.SYSTEM_EVENT, tick);
      this.name = name;
      this.data = data;
   }

   @Override
   public String toJson() throws JSONException {
      final JSONObject json = this.getJsonObject();
      json.put("name", this.name);
      // Wrapping the map in a JSONObject makes data a nested object with one string field per key.
      json.put("data", new JSONObject(this.data));
      return json.toString();
   }
}
