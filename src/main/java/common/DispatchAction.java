package common;

/**
 * An action identified by its kind.
 */
public final class DispatchAction {
    public final int kind;

    public DispatchAction(int kind) {
        this.kind = kind;
    }
}
