package headers;

import java.util.ArrayList;
import java.util.List;

/** Collects header names and values, alternating, in the order they are added. */
public final class HeadersBuilder {
    public final List<String> namesAndValues = new ArrayList<>(20);

    public HeadersBuilder() {}

    public HeadersBuilder add(String name, String value) {
        namesAndValues.add(name);
        namesAndValues.add(value);
        return this;
    }
}
