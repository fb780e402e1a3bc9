// Stand-in for WorkManager's input data: values by key.
package androidx.work

class Data(private val values: Map<String, Any?>) {
    fun getString(key: String): String? = values[key] as? String
}
