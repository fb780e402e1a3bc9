// Stand-in for a class of the datastore library: the I/O error an invalid SNTP reply raises.
package androidx.datastore.preferences.protobuf;

import java.io.IOException;

public class InvalidNtpServerResponseException extends IOException {
    public InvalidNtpServerResponseException(String message) {
        super(message);
    }

    public InvalidNtpServerResponseException(String format, String property, float actual, float expected) {
        super(String.format(format, property, actual, expected));
    }
}
