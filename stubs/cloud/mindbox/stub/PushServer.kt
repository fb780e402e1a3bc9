// Stand-in for the push SDK's remote server, for tests and the local start: a small HTTP server on
// 127.0.0.1 that keeps every operation and event posted to it and answers from what it holds.
// POST /operations/<name> and POST /events/<name> store the body and answer with the count so far.
// It also holds the in-app configuration and contents a caller sets: GET /inapps answers with the
// configuration, GET /inapps/<id> with that in-app's content, or 404 when it has none.
package cloud.mindbox.stub

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class PushServer(port: Int) : AutoCloseable {
    data class Received(val kind: String, val name: String, val query: String, val body: String)

    val received = CopyOnWriteArrayList<Received>()

    @Volatile
    var inAppConfiguration = """{"inapps":[]}"""

    /** In-app content by in-app id. */
    val inAppContents = ConcurrentHashMap<String, String>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    val port: Int get() = server.address.port

    init {
        server.createContext("/") { handle(it) }
        server.start()
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val parts = exchange.requestURI.path.trim('/').split('/')
            val kind = parts[0]
            val name = URLDecoder.decode(parts.getOrElse(1) { "" }, "UTF-8")
            val known = parts.size == 2 && (kind == "operations" || kind == "events")
            val (status, answer) = when {
                known && exchange.requestMethod == "POST" -> {
                    val body = exchange.requestBody.readBytes().decodeToString()
                    received.add(Received(kind, name, exchange.requestURI.rawQuery.orEmpty(), body))
                    200 to """{"status":"Success","name":"${quote(name)}","received":${count(kind, name)}}"""
                }
                kind == "inapps" && exchange.requestMethod == "GET" && parts.size == 1 -> 200 to inAppConfiguration
                kind == "inapps" && exchange.requestMethod == "GET" && parts.size == 2 && inAppContents.containsKey(name) ->
                    200 to inAppContents.getValue(name)
                else -> 404 to """{"status":"NotFound"}"""
            }
            val bytes = answer.toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        } finally {
            exchange.close()
        }
    }

    private fun count(kind: String, name: String) = received.count { it.kind == kind && it.name == name }

    private fun quote(text: String) = text.replace("\\", "\\\\").replace("\"", "\\\"")

    override fun close() = server.stop(0)
}
