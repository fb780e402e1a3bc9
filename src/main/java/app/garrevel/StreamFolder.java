package app.garrevel;

/** A stream folder, by its name and the time the name stands for. */
public final class StreamFolder {
    public final String name;
    public final long id;

    public StreamFolder(String name, long id) {
        this.name = name;
        this.id = id;
    }
}
