// Stand-in for an AndroidX activity helper that holds one pending action.
package androidx.activity

class PendingActionHolder(@JvmField var action: Runnable?)
