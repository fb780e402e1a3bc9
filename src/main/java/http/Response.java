/*
 * Holds a received response: status, protocol, headers, body and links to the network, cache and
 * prior responses, all copied out of a ResponseBuilder. newBuilder reverses this so a changed copy
 * can be built. close passes straight through to the body.
 */
package http;

import java.io.Closeable;

import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.ResponseBody;

/**
 * An HTTP response.
 *
 * <p>This class implements {@link Closeable}. Closing it closes its response body.
 */
public final class Response implements Closeable {
   public final Request request;
   public final Protocol protocol;
   public final int code;
   public final String message;
   public final Handshake handshake;
   public final Headers headers;
   public final ResponseBody body;
   public final Response networkResponse;
   public final Response cacheResponse;
   public final Response priorResponse;
   public final long sentRequestAtMillis;
   public final long receivedResponseAtMillis;

   /**
    * Every field is taken from the builder as it stands; only the headers are wrapped in a new
    * Headers object built from the builder's headers.
    */
   public Response(ResponseBuilder builder) {
      this.request = builder.request;
      this.protocol = builder.protocol;
      this.code = builder.code;
      this.message = builder.message;
      this.handshake = builder.handshake;
      this.headers = new Headers(builder.headers);
      this.body = builder.body;
      this.networkResponse = builder.networkResponse;
      this.cacheResponse = builder.cacheResponse;
      this.priorResponse = builder.priorResponse;
      this.sentRequestAtMillis = builder.sentRequestAtMillis;
      this.receivedResponseAtMillis = builder.receivedResponseAtMillis;
   }

   /**
    * Returns the value of the response header with the specified {@code name}, or {@code null} if
    * there is no such header.
    */
   public final String header(String name) {
      return this.headers.get(name);
   }

   public final String toString() {
      // The URL is read from the originating request, so toString needs request to be set.
      return "Response{protocol=" + this.protocol + ", code=" + this.code + ", message=" + this.message + ", url=" + this.request.url + "}";
   }

   public final ResponseBuilder newBuilder() {
      ResponseBuilder result = new ResponseBuilder(0);
      result.request = this.request;
      result.protocol = this.protocol;
      result.code = this.code;
      result.message = this.message;
      result.handshake = this.handshake;
      // Headers go back as a builder made from this response's headers, while the body and the
      // linked responses are shared by reference, so closing the body through either object closes
      // it for both.
      result.headers = this.headers.newBuilder();
      result.body = this.body;
      result.networkResponse = this.networkResponse;
      result.cacheResponse = this.cacheResponse;
      result.priorResponse = this.priorResponse;
      result.sentRequestAtMillis = this.sentRequestAtMillis;
      result.receivedResponseAtMillis = this.receivedResponseAtMillis;
      return result;
   }

   @Override
   public final void close() {
      // A response without a body fails with IllegalStateException instead of doing nothing, so
      // callers must check body before closing, including in try-with-resources.
      if(this.body == null) {
         throw new IllegalStateException("response is not eligible for a body and must not be closed");
      } else {
         this.body.close();
      }
   }
}
