// Stand-in for WorkManager's log tag of the constraint-tracking worker.
package workers

object WorkerTags {
    const val TAG = "ConstraintTrkngWrkr"
}
