// Stand-in for an AndroidX activity helper that holds one pending action.
package androidx.activity

class m_2(@JvmField var b: Runnable?)
