package upload;

import java.util.List;

import app.garrevel.ChunkGroup;

/** What one upload sends: the streams with data, their meta files and the screen file groups. */
public final class StreamsGroups {
    public List<String> streamNames;
    public List<String> imageStreamNames;
    public List<String> metaPaths;
    public List<ChunkGroup> imageGroups;
    public long metaBytes;
    public long imagesBytes;
}
