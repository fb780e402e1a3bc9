/*
 * Declares a send that takes an element and a Continuation to resume.
 */
package channels;

import coroutines.Continuation;

public interface Sender {
    Object send(Object element, Continuation continuation);
}
