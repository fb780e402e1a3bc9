// Stand-in for WorkManager's handler-backed executor.
package app.work

import android.os.Handler

class HandlerExecutor(val handler: Handler)
