/*
 * Supplies a migrations producer that ignores its Context and always returns an empty list, with
 * one shared instance.
 */
package app.datastore

import android.content.Context

class NoOpContextLambda : (Context) -> List<Nothing> {
    override fun invoke(context: Context): List<Nothing> = emptyList()

    companion object {
        val EMPTY: (Context) -> List<Nothing> = NoOpContextLambda()
    }
}
