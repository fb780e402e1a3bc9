package app.inapp

import app.inapp.model.InAppType

/** Loads the content of in-apps through its [contentFetcher]. */
class InAppContentLoader(val contentFetcher: Fetcher) {
    interface Fetcher {
        /** True once the content is fetched; a failure throws InAppContentFetchingException. */
        suspend fun fetchContent(inAppId: String, content: InAppType): Boolean

        fun cancelFetching(inAppId: String)
    }
}
