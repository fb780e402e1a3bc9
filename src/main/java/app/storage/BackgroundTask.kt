package app.storage

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import app.flow.SdkCore
import app.flow.SdkInitializer
import app.preferences.SdkPreferences
import app.pushbase.ServiceHandler

/**
 * A suspendable task chosen by [kind]: 0 runs a data store's migrations in one update of the store
 * it is given (with no migrations it does nothing); 7 registers push services with the SDK and
 * fetches and saves their tokens.
 */
@Suppress("UNCHECKED_CAST")
class BackgroundTask(
    private val first: Any?,
    private val second: Any?,
    private val completion: Any?,
    private val kind: Int,
) : suspend (Any?) -> Unit {
    constructor(first: Any?, completion: Any?, kind: Int) : this(first, null, completion, kind)

    override suspend fun invoke(input: Any?) {
        when (kind) {
            0 -> {
                val migrations = first as List<DataMigration<Any?>>
                if (migrations.isEmpty()) return
                val migrated = mutableListOf<DataMigration<Any?>>()
                (input as DataStore<Any?>).updateData { start ->
                    migrations.fold(start) { data, migration ->
                        if (migration.shouldMigrate(data)) migration.migrate(data).also { migrated += migration } else data
                    }
                }
                migrated.forEach { it.cleanUp() }
            }
            7 -> {
                val context = first as Context
                for (service in second as List<ServiceHandler>) {
                    SdkCore.pushServices.add(service)
                    val (provider, token) = SdkInitializer.fetchPushToken(service, context, SdkPreferences.pushTokens())
                    if (token != null) SdkPreferences.savePushToken(provider, token)
                }
            }
            else -> throw UnsupportedOperationException("BackgroundTask kind $kind")
        }
    }
}
