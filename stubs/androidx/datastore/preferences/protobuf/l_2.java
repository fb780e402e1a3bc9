// Stand-in for l_2 of the datastore library: the I/O error an invalid SNTP reply raises.
package androidx.datastore.preferences.protobuf;

import java.io.IOException;

public class l_2 extends IOException {
    public l_2(String message) {
        super(message);
    }

    public l_2(String format, String property, float actual, float expected) {
        super(String.format(format, property, actual, expected));
    }
}
