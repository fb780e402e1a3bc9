/*
 * Immutable request built from a RequestBuilder, with newBuilder giving a mutable builder again so
 * a changed copy can be made.
 */
package http;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import requests.RequestBuilder;

/** An HTTP request. */
public final class Request {
   public final String method;
   public final HttpUrl url;
   public final Headers headers;
   public final Map tags;
   public volatile CacheControl cacheControl;

   public Request(RequestBuilder builder) {
      this.url = builder.url;
      this.method = builder.method;
      this.headers = new Headers(builder.headers);
      Map tags = builder.tags;
      // Tags are copied into an unmodifiable map that keeps insertion order, so later edits to the
      // builder's map don't reach this request; an empty map becomes the shared empty map instead.
      this.tags = tags.isEmpty() ? Collections.EMPTY_MAP : Collections.unmodifiableMap(new LinkedHashMap(tags));
   }

   public final String toString() {
      return "Request{method=" + this.method + ", url=" + this.url + ", tags=" + this.tags + "}";
   }

   public final RequestBuilder newBuilder() {
      RequestBuilder result = new RequestBuilder();
      result.tags = Collections.EMPTY_MAP;
      result.url = this.url;
      result.method = this.method;
      // When there are tags, the builder gets its own mutable copy, so its edits never touch this
      // request's read-only map; otherwise it keeps the shared empty map set just above.
      result.tags = !this.tags.isEmpty() ? new LinkedHashMap(this.tags) : result.tags;
      result.headers = this.headers.newBuilder();
      return result;
   }
}
