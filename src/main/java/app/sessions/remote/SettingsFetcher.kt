package app.sessions.remote

import java.net.URL

/** Where the remote session settings are fetched from. */
class SettingsFetcher(private val url: URL) {
    fun settingsUrl(): URL = url
}
