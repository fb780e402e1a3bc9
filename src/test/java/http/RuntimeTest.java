/*
 * Checks the http request and response value types by building them through their builders and
 * reading them back. request() changes its builder after the Request is built, so the asserts show
 * that a Request keeps what the builder held at construction, with headers found
 * case-insensitively and tags read-only. The response test checks header lookup, that a copy from
 * newBuilder shares the body, and that close goes to that body once. The last test checks that
 * SourceResponseBody returns what it was built with.
 */
package http;

import static org.junit.Assert.*;

import java.util.Collections;

import org.junit.Test;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import requests.RequestBuilder;

public class RuntimeTest {
    static final HttpUrl URL = HttpUrl.get("http://localhost/x");

    /**
     * The second Accept header and the Integer tag are added after new Request(b), so they must
     * not appear in r: r keeps one Accept value "a" and one tag.
     */
    static Request request() {
        RequestBuilder b = new RequestBuilder();
        b.url = URL;
        b.headers.add("Accept", "a");
        b.tags.put(String.class, "t");
        Request r = new Request(b);
        b.tags.put(Integer.class, 1);
        b.headers.add("Accept", "b");
        return r;
    }

    @Test
    public void requestRoundTrip() {
        Request r = request();
        // No method was set, so GET comes from the builder's default; toString shows method, url
        // and tags but no headers.
        assertEquals("Request{method=GET, url=http://localhost/x, tags={class java.lang.String=t}}", r.toString());
        assertEquals("a", r.headers.get("ACCEPT"));
        assertThrows(UnsupportedOperationException.class, () -> r.tags.put("k", "v"));
        RequestBuilder back = r.newBuilder();
        back.tags.put(Long.class, 2L);
        Request copy = new Request(back);
        assertEquals("GET", copy.method);
        assertSame(URL, copy.url);
        assertEquals("a", copy.headers.get("accept"));
        // The Long tag was put on the builder from newBuilder, so r keeps 1 tag while the copy has
        // 2 (String and Long).
        assertEquals(1, r.tags.size());
        assertEquals(2, copy.tags.size());
        // A builder with no tags gives the shared Collections.EMPTY_MAP itself.
        assertSame(Collections.EMPTY_MAP, new Request(new RequestBuilder()).tags);
    }

    @Test
    public void responseHeadersRoundTripClose() {
        int[] closed = {0};
        ResponseBuilder b = new ResponseBuilder(0);
        b.request = request();
        b.protocol = Protocol.HTTP_1_1;
        b.code = 200;
        b.message = "OK";
        // The two names differ only in case, and header() returns the later value, "text/plain".
        b.headers.add("Content-Type", "text/html").add("content-type", "text/plain");
        b.body = new ResponseBody() {
            public MediaType contentType() { return null; }
            public long contentLength() { return 0; }
            public BufferedSource source() { return new Buffer(); }
            @Override public void close() { closed[0]++; }
        };
        Response r = new Response(b);
        assertEquals("text/plain", r.header("CONTENT-TYPE"));
        assertNull(r.header("X-Missing"));
        assertEquals("Response{protocol=http/1.1, code=200, message=OK, url=http://localhost/x}", r.toString());
        Response copy = new Response(r.newBuilder());
        assertSame(r.body, copy.body);
        assertEquals("text/plain", copy.header("content-type"));
        // The copy shares r's body, so closing it closes that body once.
        copy.close();
        assertEquals(1, closed[0]);
        assertEquals("response is not eligible for a body and must not be closed",
                assertThrows(IllegalStateException.class, () -> new Response(new ResponseBuilder(0)).close()).getMessage());
    }

    @Test
    public void sourceBody() {
        Buffer buf = new Buffer();
        SourceResponseBody body = new SourceResponseBody(5, buf);
        assertNull(body.contentType());
        assertEquals(5, body.contentLength());
        assertSame(buf, body.source());
    }
}
