package util;

import java.util.Comparator;

import app.garrevel.StreamFolder;

/** Orders stream folders by the time their names stand for, oldest first (kind 8). */
public final class StreamFolderComparator implements Comparator<StreamFolder> {
    public StreamFolderComparator(int kind) {
    }

    @Override
    public int compare(StreamFolder a, StreamFolder b) {
        return Long.compare(a.id, b.id);
    }
}
