package app.serialization

import com.google.gson.Gson

/** Converts JSON text into models. */
class JsonModule(private val gson: Gson = Gson()) {
    fun converter(): JsonModule = this

    fun <T> convert(type: Class<T>, json: String): T = gson.fromJson(json, type)
}
