// Stand-in for WorkManager's work spec: the id of a piece of work and the names of the constraints it needs.
package androidx.work

class WorkSpec(val id: String, val constraints: Set<String> = emptySet())
