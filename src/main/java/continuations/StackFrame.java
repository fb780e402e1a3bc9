/*
 * Links a frame to the frame of its caller, forming a chain.
 */
package continuations;

public interface StackFrame {
    StackFrame getCallerFrame();
}
