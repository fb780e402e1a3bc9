/*
 * A member-less marker for keys used to look up context elements.
 */
package coroutines;

public interface ContextKey {
}
