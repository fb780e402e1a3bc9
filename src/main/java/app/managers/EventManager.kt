package app.managers

import android.content.Context
import app.callbacks.OperationCallback
import app.flow.SdkCore
import app.logging.AppLogger
import app.preferences.SdkPreferences
import cloud.mindbox.mobile_sdk.models.EventType
import cloud.mindbox.mobile_sdk.models.SdkEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/** Sends operations and queued events to the server at the configuration's domain. */
object EventManager {
    /** Sends an operation off the caller's thread: [onSuccess] gets the server's answer, [onError] the failure. */
    fun syncOperation(name: String, body: String, onSuccess: OperationCallback, onError: OperationCallback) {
        SdkCore.coroutineScope.launch(Dispatchers.IO) {
            val answer = try {
                post("operations", name, body)
            } catch (e: Exception) {
                onError.onResult(e.message ?: e.toString())
                return@launch
            }
            onSuccess.onResult(answer)
        }
    }

    /** Queues an event, hands it to the in-apps and tries to send the queue. */
    fun addEvent(context: Context, type: String, body: String) {
        DbManager.mindboxDb.eventsDao().insert(type, body)
        SdkCore.inAppCoordinator?.eventManager?.events?.tryEmit(SdkEvent.TrackedEvent(type, if (type == "TrackVisit") EventType.AppVisit else EventType.Operation))
        SdkCore.coroutineScope.launch(Dispatchers.IO) { sendPendingEvents(context) }
    }

    /** Sends the queued events in order; one that fails stays queued with those after it. */
    @Synchronized
    fun sendPendingEvents(context: Context) {
        val events = DbManager.mindboxDb.eventsDao()
        for (event in events.getAll()) {
            try {
                post("events", event.type, event.body)
            } catch (e: IOException) {
                AppLogger.warn(this, "Event ${event.type} is kept queued: ${e.message}")
                return
            }
            events.delete(event)
        }
    }

    /** Opens a connection to [path] on the server at the configuration's domain, for this endpoint and device. */
    fun connect(path: String): HttpURLConnection {
        val configuration = DbManager.configuration ?: throw IOException("The SDK is not configured")
        val query = "endpointId=" + encode(configuration.endpointId) + "&deviceUUID=" + encode(SdkPreferences.deviceUuid.orEmpty())
        val connection = URL("http://${configuration.domain}/$path?$query").openConnection() as HttpURLConnection
        connection.connectTimeout = 10_000
        connection.readTimeout = 10_000
        return connection
    }

    private fun post(kind: String, name: String, body: String): String {
        val connection = connect("$kind/${encode(name)}")
        try {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            connection.outputStream.use { it.write(body.toByteArray()) }
            val code = connection.responseCode
            val stream = if (code < 400) connection.inputStream else connection.errorStream
            val answer = stream?.bufferedReader()?.use { it.readText() }.orEmpty()
            if (code !in 200..299) throw IOException("Bad response code: $code $answer")
            return answer
        } finally {
            connection.disconnect()
        }
    }

    fun encode(value: String) = URLEncoder.encode(value, "UTF-8")
}
