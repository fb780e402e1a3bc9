// Stand-in for a class of the Google measurement library: holds the current activity's support FragmentManager.
package com.google.android.gms.internal.measurement;

public final class CurrentFragmentManager {
    public static volatile Object fragmentManager;
}
