/*
 * Base of the stream events: holds the event type and tick and builds the JSON object that
 * subclasses extend with their own fields before turning it into a string.
 */
package pro.userx.streaming.events;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseStreamEvent {
   private StreamEventType type;
   private long tick;

   /**
    * Leaves type null and tick zero.
    */
   public BaseStreamEvent() {
   }

   public BaseStreamEvent(final StreamEventType type, final long tick) {
      this.type = type;
      this.tick = tick;
   }

   public JSONObject getJsonObject() throws JSONException {
      JSONObject json = new JSONObject();
      // With a null type, put removes the key, so the JSON holds only the tick.
      json.put("type", this.type);
      json.put("tick", this.tick);
      return json;
   }

   public long getTick() {
      return this.tick;
   }

   public StreamEventType getType() {
      return this.type;
   }

   public String toJson() throws JSONException {
      return this.getJsonObject().toString();
   }

   public String toJsonSafe() {
      try {
         return this.toJson();
      } catch (Exception e) {
         // Any failure while building the JSON is replaced by a fixed marker string, so this
         // method never throws.
         return "!!!EXCEPTION!!!";
      }
   }
}
