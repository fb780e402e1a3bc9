// Stand-in for the recording SDK's API and upload server: a small HTTP server on 127.0.0.1 that
// keeps what it receives (sessions, videos, icons) and answers from its own state (the configs it
// holds, whether video may be uploaded, the API key it accepts).
package pro.userx.stub;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class RecordingServer {
    /** One request as it arrived, and the code it was answered with. */
    public static final class Received {
        public final String path;
        public final Headers headers;
        public final byte[] body;
        public final int code;

        Received(String path, Headers headers, byte[] body, int code) {
            this.path = path;
            this.headers = headers;
            this.body = body;
            this.code = code;
        }
    }

    public final String apiKey;
    /** The config data handed out by api/getConfigs. */
    public final JSONObject configs = new JSONObject();
    public volatile boolean canUploadVideo = true;
    /** Every request received: config requests, sessions, videos and icons. */
    public final List<Received> requests = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;

    public RecordingServer(int port, String apiKey) throws IOException {
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::handle);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests received on path and answered with code, in order. */
    public List<Received> received(String path, int code) {
        List<Received> found = new ArrayList<>();
        synchronized (requests) {
            for (Received r : requests) {
                if (r.path.equals(path) && r.code == code) {
                    found.add(r);
                }
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        int code = 200;
        String reply;
        try {
            if (!apiKey.equals(exchange.getRequestHeaders().getFirst("Api-Key"))) {
                code = 403;
                reply = "{\"status\":\"ERROR\",\"errorCode\":\"OTHER_ERROR\"}";
            } else if (path.equals("/api/getConfigs")) {
                reply = new JSONObject().put("status", "OK").put("data", configs).toString();
            } else if (path.equals("/api/uploadSessionV2") || path.equals("/api/uploadVideo")) {
                reply = new JSONObject().put("status", "OK")
                        .put("data", new JSONObject().put("canUploadVideo", canUploadVideo)).toString();
            } else if (path.equals("/api/uploadAppIcon")) {
                reply = "{\"status\":\"OK\"}";
            } else {
                code = 404;
                reply = "{\"status\":\"ERROR\",\"errorCode\":\"OTHER_ERROR\"}";
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        requests.add(new Received(path, exchange.getRequestHeaders(), body, code));
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
