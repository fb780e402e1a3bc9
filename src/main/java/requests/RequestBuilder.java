package requests;

import java.util.LinkedHashMap;
import java.util.Map;

import headers.HeadersBuilder;
import okhttp3.HttpUrl;

/** The mutable parts of a request before http.Request takes a snapshot of them. */
public class RequestBuilder {
    public HttpUrl url;
    public String method = "GET";
    public HeadersBuilder headers = new HeadersBuilder();
    public Map tags = new LinkedHashMap();

    public RequestBuilder() {}
}
