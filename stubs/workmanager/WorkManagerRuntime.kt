// WorkManager under the name the dispatch code uses: the same stand-in class.
package workmanager

typealias WorkManagerRuntime = androidx.work.WorkManager
