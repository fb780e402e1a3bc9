/*
 * A marker interface with no members for a context's elements.
 */
package coroutines;

public interface ContextElement {
}
