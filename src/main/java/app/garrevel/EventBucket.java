/*
 * Holds one gesture sequence: its touch points, an id and closed and popup flags. Equality and
 * hash use only sequenceId, so buckets with the same id match in sets and maps whatever their
 * points.
 */
package app.garrevel;

import java.util.ArrayList;

public final class EventBucket {
    public boolean closed = false;
    public int sequenceId = 0;
    public boolean fromPopup = false;
    public ArrayList<TouchPoint> events;

    public EventBucket(int id) {
        this.sequenceId = id;
        events = new ArrayList<>();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        EventBucket bucket = (EventBucket) obj;
        return this.sequenceId == bucket.sequenceId;
    }

    @Override
    public final int hashCode() {
        return sequenceId;
    }

    /**
     * Leaves events null, so a caller must assign the list before adding points.
     */
    public EventBucket() {
    }
}
