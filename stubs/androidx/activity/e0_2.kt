// Stand-in for e0_2 of AndroidX Activity: an owner of an OnBackPressedDispatcher.
package androidx.activity

interface e0_2
