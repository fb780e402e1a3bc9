// Stand-in for WorkManager's constraint listening: follows the trackers and reports each change of whether a work
// spec's constraints are met, until the returned job is cancelled.
package constraints

import androidx.work.WorkSpec
import db.ConstraintsChecker
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object ConstraintListening {
    fun interface Listener {
        fun onConstraintsStateChanged(spec: WorkSpec, met: Boolean)
    }

    fun listen(checker: ConstraintsChecker, spec: WorkSpec, dispatcher: CoroutineDispatcher, listener: Listener): Job =
        CoroutineScope(dispatcher).launch { checker.track(spec).collect { listener.onConstraintsStateChanged(spec, it) } }
}
