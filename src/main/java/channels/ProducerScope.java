package channels;

/** The scope of a producer coroutine; it sends to its own channel. */
public interface ProducerScope extends Sender {
}
