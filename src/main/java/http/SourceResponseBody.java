/*
 * Response body served from an in-memory okio Buffer, with a length given by the caller and no
 * media type.
 */
package http;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

public final class SourceResponseBody extends ResponseBody {
   public final long contentLength;
   public final Buffer source;

   public SourceResponseBody(long contentLength, Buffer source) {
      this.contentLength = contentLength;
      this.source = source;
   }

   @Override
   public final MediaType contentType() {
      return null;
   }

   @Override
   public final long contentLength() {
      // The length is whatever the constructor received and is not checked against the buffer's
      // size.
      return this.contentLength;
   }

   @Override
   public final BufferedSource source() {
      return this.source;
   }
}
