// Stand-in for the messaging library's request to a service: the intent being processed and its completion.
package messaging

import android.content.Intent
import kotlinx.coroutines.CompletableDeferred

class BindRequest(val intent: Intent) {
    val result = CompletableDeferred<Any?>()
}
