/*
 * Holds a response's fields while they are still being filled in; each is public, and all start
 * empty except the code at -1 and a fresh headers builder.
 */
package http;

import headers.HeadersBuilder;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.ResponseBody;

/** The mutable parts of a response before http.Response takes them over. */
public class ResponseBuilder {
   public Request request;
   public Protocol protocol;
   /**
    * Starts at -1, which no HTTP status code can be.
    */
   public int code = -1;
   public String message;
   public Handshake handshake;
   public HeadersBuilder headers = new HeadersBuilder();
   public ResponseBody body;
   public Response networkResponse;
   public Response cacheResponse;
   public Response priorResponse;
   public long sentRequestAtMillis;
   public long receivedResponseAtMillis;

   public ResponseBuilder(int marker) {}
}
