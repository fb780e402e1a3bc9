// Stand-in for c_2 of the image library: the recording SDK's clock, the SNTP time once it is
// synced and the device clock until then.
package com.bumptech.glide;

import app.garrevel.NtpTimeSync;

public final class c_2 {
    public static long e() {
        return NtpTimeSync.isInitialized() ? NtpTimeSync.now().getTime() : System.currentTimeMillis();
    }
}
