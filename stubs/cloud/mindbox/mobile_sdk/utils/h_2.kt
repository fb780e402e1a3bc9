// Stand-in for the push SDK's merged lambda h_2: kind 1 gives a data store's file, kind 3 hands a
// received push message to the SDK.
package cloud.mindbox.mobile_sdk.utils

import android.content.Context
import app.datastore.DataStoreDelegate
import app.flow.SdkCore
import com.google.firebase.messaging.RemoteMessage
import java.io.File

class h_2(private val a: Any?, private val kind: Int, private val b: Any?) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        1 -> File((a as Context).filesDir, "datastore/${(b as DataStoreDelegate).storeName}.preferences_pb")
        3 -> SdkCore.handleRemoteMessage(b as Context, (a as RemoteMessage).data)
        else -> throw UnsupportedOperationException("h_2 kind $kind")
    }
}
