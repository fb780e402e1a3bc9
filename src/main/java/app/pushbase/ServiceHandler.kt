package app.pushbase

import android.content.Context

/** A push provider: its name and its current token. */
open class ServiceHandler {
    open val providerName: String = "FCM"

    /** The provider's current token is the last one it delivered (onNewToken), kept as [previousToken]. */
    open suspend fun getToken(context: Context, previousToken: String?): String? = previousToken
}
