// Stand-in for a class of the Google measurement library: the base of the value checks (app.core),
// and the JSON helpers that the recording SDK's server calls use (read on Gson).
package com.google.android.gms.internal.measurement

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import pro.userx.server.model.response.BaseApiResponse
import pro.userx.server.model.response.ClientConfigApiResponse
import pro.userx.server.model.response.UploadMetaApiResponse
import java.io.InputStream

abstract class Check<out T : Any> {
    abstract fun compute(): T?

    abstract fun require(message: String, condition: T.() -> Boolean): Check<T>

    companion object {
        private val gson = Gson()

        /** Reads a whole reply body as JSON. */
        @JvmStatic
        fun readJson(input: InputStream): JSONObject = JSONObject(input.bufferedReader().use { it.readText() })

        /** An upload reply: status, errorCode and data.canUploadVideo. */
        @JvmStatic
        fun readUploadReply(json: JSONObject): BaseApiResponse<UploadMetaApiResponse> = gson.fromJson(
            json.toString(),
            TypeToken.getParameterized(BaseApiResponse::class.java, UploadMetaApiResponse::class.java).type,
        )

        @JvmStatic
        fun readConfigsReply(json: JSONObject): ClientConfigApiResponse =
            gson.fromJson(json.toString(), ClientConfigApiResponse::class.java).apply { if (data == null) data = ClientConfigApiResponse.Data() }

        @JvmStatic
        fun toJson(value: Any): String = gson.toJson(value)
    }
}
