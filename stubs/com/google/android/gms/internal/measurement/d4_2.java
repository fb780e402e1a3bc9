// Stand-in for d4_2 of the Google measurement library: holds the current activity's support FragmentManager.
package com.google.android.gms.internal.measurement;

public final class d4_2 {
    public static volatile Object b;
}
