// Stand-in for AndroidX Activity's OnBackPressedDispatcherOwner: an owner of an OnBackPressedDispatcher.
package androidx.activity

interface OnBackPressedDispatcherOwner
