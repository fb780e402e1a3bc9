// Stand-in for WorkManager's constraints checker: a work spec's constraints are met when the trackers report each.
package db

import androidx.work.WorkManager
import androidx.work.WorkSpec
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class ConstraintsChecker(private val trackers: WorkManager.Trackers) {
    fun constraintsMet(spec: WorkSpec): Boolean = trackers.satisfied.value.containsAll(spec.constraints)

    fun track(spec: WorkSpec): Flow<Boolean> = trackers.satisfied.map { it.containsAll(spec.constraints) }.distinctUntilChanged()
}
