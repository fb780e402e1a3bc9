// Stand-in for x_2 of AndroidX: a runnable whose kind picks its action.
package androidx.lifecycle;

public final class x_2 implements Runnable {
    public final Object a;
    public final int kind;

    public x_2(Object a, int kind) {
        this.a = a;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            default:
                break;
        }
    }
}
