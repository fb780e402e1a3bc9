// Stand-in for a merged lambda of the app's code: kind 3 hands an app's device id to the SDK, kind 4 a
// provider's new push token.
package androidx.fragment.app

import android.content.Context
import app.flow.SdkCore
import app.pushbase.ServiceHandler

class SdkIdLambda(private val context: Context, private val value: String, private val extra: Any?, private val kind: Int) : () -> Unit {
    override fun invoke() {
        when (kind) {
            3 -> SdkCore.appDeviceIds[value] = extra as String
            4 -> SdkCore.updateToken(context, extra as ServiceHandler, value)
            else -> throw UnsupportedOperationException("SdkIdLambda kind $kind")
        }
    }
}
