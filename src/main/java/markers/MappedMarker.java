package markers;

/** Marks a Java collection that stands for a Kotlin read-only or mutable collection. */
public interface MappedMarker {
}
