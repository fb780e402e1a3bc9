package http;

import java.util.Collections;

import headers.HeadersBuilder;

/** An immutable snapshot of a builder's header names and values. */
public final class Headers {
   private final String[] namesAndValues;

   public Headers(HeadersBuilder builder) {
      this.namesAndValues = builder.namesAndValues.toArray(new String[0]);
   }

   /** The last value of the header with this name, ignoring case, or null if there is none. */
   public final String get(String name) {
      for (int i = this.namesAndValues.length - 2; i >= 0; i -= 2) {
         if (name.equalsIgnoreCase(this.namesAndValues[i])) {
            return this.namesAndValues[i + 1];
         }
      }
      return null;
   }

   public final HeadersBuilder newBuilder() {
      HeadersBuilder result = new HeadersBuilder();
      Collections.addAll(result.namesAndValues, this.namesAndValues);
      return result;
   }
}
