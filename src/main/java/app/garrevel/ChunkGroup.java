package app.garrevel;

import java.util.ArrayList;
import java.util.List;

/** Files uploaded together in one request, and their total size. */
public final class ChunkGroup {
    public final List<String> paths;
    public long bytes;

    public ChunkGroup(ArrayList<String> paths, long bytes) {
        this.paths = paths;
        this.bytes = bytes;
    }
}
