// Stand-in for the push SDK's merged lambda: kind 1 gives a data store's file, kind 3 hands a
// received push message to the SDK.
package cloud.mindbox.mobile_sdk.utils

import android.content.Context
import app.datastore.DataStoreDelegate
import app.flow.SdkCore
import com.google.firebase.messaging.RemoteMessage
import java.io.File

class SdkLambda(private val first: Any?, private val kind: Int, private val second: Any?) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        1 -> File((first as Context).filesDir, "datastore/${(second as DataStoreDelegate).storeName}.preferences_pb")
        3 -> SdkCore.handleRemoteMessage(second as Context, (first as RemoteMessage).data)
        else -> throw UnsupportedOperationException("SdkLambda kind $kind")
    }
}
