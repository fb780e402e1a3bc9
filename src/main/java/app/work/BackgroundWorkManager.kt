package app.work

/** Background work of the push SDK is registered under [WORKER_TAG]. */
object BackgroundWorkManager {
    const val WORKER_TAG = "PushSdkBackgroundWork"
}
