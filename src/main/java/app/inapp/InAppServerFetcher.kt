package app.inapp

import app.inapp.model.InAppContentFetchingException
import app.inapp.model.InAppType
import app.managers.EventManager
import java.net.HttpURLConnection

/** Asks the push SDK's server for the in-app configuration and for each in-app's content. */
object InAppServerFetcher : InAppContentLoader.Fetcher {
    /** The server's answer at [path]; an answer other than 200 throws InAppContentFetchingException. */
    fun get(path: String): String {
        val connection = EventManager.connect(path)
        try {
            val code = connection.responseCode
            if (code != HttpURLConnection.HTTP_OK) throw InAppContentFetchingException("Bad response code: $code")
            return connection.inputStream.bufferedReader().use { it.readText() }
        } finally {
            connection.disconnect()
        }
    }

    override suspend fun fetchContent(inAppId: String, content: InAppType): Boolean {
        get("inapps/" + EventManager.encode(inAppId))
        return true
    }

    /** Each fetch ends with its answer, so none is left to cancel. */
    override fun cancelFetching(inAppId: String) {}
}
