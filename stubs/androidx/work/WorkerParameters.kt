// Stand-in for WorkManager's worker parameters: what a worker is created with.
package androidx.work

import java.util.UUID
import java.util.concurrent.Executor

class WorkerParameters(
    val id: UUID,
    val inputData: Data,
    val workerFactory: WorkerFactory,
    val executor: Executor
)
