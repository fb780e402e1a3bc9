package app.managers

import android.content.Context
import app.callbacks.OperationCallback
import app.flow.SdkCore
import app.logging.AppLogger
import app.preferences.SdkPreferences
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

    /** Queues an event and tries to send the queue. */
    fun addEvent(context: Context, type: String, body: String) {
        DbManager.mindboxDb.r().insert(type, body)
        SdkCore.coroutineScope.launch(Dispatchers.IO) { sendPendingEvents(context) }
    }

    /** Sends the queued events in order; one that fails stays queued with those after it. */
    @Synchronized
    fun sendPendingEvents(context: Context) {
        val events = DbManager.mindboxDb.r()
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

    private fun post(kind: String, name: String, body: String): String {
        val configuration = DbManager.configuration ?: throw IOException("The SDK is not configured")
        val query = "endpointId=" + encode(configuration.endpointId) + "&deviceUUID=" + encode(SdkPreferences.deviceUuid.orEmpty())
        val connection = URL("http://${configuration.domain}/$kind/${encode(name)}?$query").openConnection() as HttpURLConnection
        try {
            connection.requestMethod = "POST"
            connection.connectTimeout = 10_000
            connection.readTimeout = 10_000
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

    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")
}
