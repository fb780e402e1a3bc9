/*
 * Tests the flow runtime classes directly through continuation-passing calls. A flow is a function
 * of collector and continuation, and emit takes a value and a continuation. Each call either
 * returns its result or the suspended marker. The shared upstream emits 1, 2 and 3. Rec records
 * every resumeWith call while the empty continuation ignores it, so tests can see whether, and
 * with what, a continuation was resumed.
 */
package flow;

import static org.junit.Assert.*;

import java.util.*;

import org.junit.Test;

import coroutines.ContextKey;
import coroutines.Continuation;
import coroutines.CoroutineContext;
import coroutines.EmptyContext;
import flowcore.Flow;
import intrinsics.CoroutineState;
import kotlin.Unit;

public class RuntimeTest {
    static final EmptyContext E = EmptyContext.INSTANCE;
    static final Continuation K = EmptyContinuation.INSTANCE;
    static final Object SUSPENDED = CoroutineState.COROUTINE_SUSPENDED;
    static final Flow UP = (c, k) -> {
        for (int i = 1; i <= 3; i++) c.emit(i, k);
        return Unit.INSTANCE;
    };

    static final class Rec implements Continuation {
        final List<Object> results = new ArrayList<>();
        public CoroutineContext getContext() { return E; }
        public void resumeWith(Object r) { results.add(r); }
    }

    @Test
    public void directFlowDeliversAndCreates() {
        List<Object> got = new ArrayList<>();
        // Collecting passes each upstream value to the collector and returns Unit when the
        // upstream finishes. An upstream that returns the suspended marker makes collect return
        // the marker too.
        DirectChannelFlow flow = new DirectChannelFlow(UP, E, -3, 0);
        assertSame(Unit.INSTANCE, flow.collect((v, k) -> got.add(v), K));
        assertEquals(Arrays.asList(1, 2, 3), got);
        assertSame(SUSPENDED, new DirectChannelFlow((c, k) -> SUSPENDED, E, 0, 0).collect(NoOpCollector.INSTANCE, K));
        CoroutineContext ctx = new ExceptionalContext(null, E);
        // create builds a new flow over the same upstream, with the given context, buffer size and
        // strategy.
        DirectChannelFlow made = (DirectChannelFlow) flow.create(ctx, 64, 1);
        assertSame(UP, made.upstream);
        assertSame(ctx, made.context);
        assertEquals("64/1", made.bufferSize + "/" + made.strategy);
    }

    @Test
    public void transformRunsPerValue() {
        List<Object> got = new ArrayList<>();
        // The transform emits each value and then ten times that value, so 1, 2, 3 become 1, 10,
        // 2, 20, 3, 30. The second emit's result is what the transform returns.
        TransformingChannelFlow flow = new TransformingChannelFlow((c, v, k) -> {
            c.emit(v, k);
            return c.emit((Integer) v * 10, k);
        }, UP, E, 0, 0);
        assertSame(Unit.INSTANCE, flow.collect((v, k) -> got.add(v), K));
        assertEquals(Arrays.asList(1, 10, 2, 20, 3, 30), got);
    }

    @Test
    public void forwardingSendsNoOpDrops() {
        List<Object> sent = new ArrayList<>();
        assertSame(Unit.INSTANCE, new ForwardingCollector((v, k) -> sent.add(v)).emit("x", K));
        assertEquals(Arrays.asList("x"), sent);
        // A forwarding collector returns its target's result, including the suspended marker. The
        // no-op collector drops the value and returns Unit.
        assertSame(SUSPENDED, new ForwardingCollector((v, k) -> SUSPENDED).emit("y", K));
        assertSame(Unit.INSTANCE, NoOpCollector.INSTANCE.emit("z", K));
    }

    @Test
    public void cancellation() {
        AbortFlowException abort = new AbortFlowException(NoOpCollector.INSTANCE);
        assertEquals("Flow was aborted, no more elements needed", abort.getMessage());
        assertSame(NoOpCollector.INSTANCE, abort.collector);
        CancelledException cancelled = new CancelledException("m");
        // Both exceptions carry empty stack traces.
        assertEquals(0, abort.getStackTrace().length + cancelled.getStackTrace().length);
        CancellationAwareHandler h = new CancellationAwareHandler(K, E);
        // The handler accepts both kinds of exception but records only the abort as the cancel
        // cause.
        assertTrue(h.handles(cancelled));
        assertNull(h.cancelCause);
        assertTrue(h.handles(abort));
        assertSame(abort, h.cancelCause);
    }

    @Test
    public void wrappersDelegate() {
        Rec rec = new Rec();
        ExceptionalContext ctx = new ExceptionalContext(new IllegalStateException(), E);
        ContextContinuation inner = new ContextContinuation(rec, ctx);
        ContextContinuation outer = new ContextContinuation(inner, E);
        assertSame(ctx, inner.getContext());
        assertNull(inner.getCallerFrame());
        // The caller frame is the wrapped continuation when that continuation is a context
        // continuation, and null for the plain recorder. Resuming the outer wrapper reaches the
        // recorder through both layers.
        assertSame(inner, outer.getCallerFrame());
        outer.resumeWith("r");
        assertEquals(Arrays.asList("r"), rec.results);
        ContextKey key = new ContextKey() {};
        CoroutineContext other = new ExceptionalContext(null, E);
        // Apart from get, the exceptional context composes like an empty one: plus returns the
        // other context, minusKey gives the empty context and fold returns the initial value. get
        // finds no element for the key.
        assertSame(other, ctx.plus(other));
        assertSame(E, ctx.minusKey(key));
        assertNull(ctx.get(key));
        assertEquals("i", ctx.fold("i", (a, e) -> "changed"));
        K.resumeWith("ignored");
        assertSame(E, K.getContext());
    }

    @Test
    public void continuationsReenterEmit() {
        Rec done = new Rec();
        // Resuming with "R" stores it as the result and makes the label negative. The completion
        // is then resumed with the continuation itself as its value.
        ResumingContinuation rc = new ResumingContinuation((v, k) -> v == null ? k : v, done);
        rc.resumeWith("R");
        assertEquals("R", rc.result);
        assertTrue(rc.label < 0);
        assertEquals(Arrays.asList(rc), done.results);
        // When the function returns the suspended marker, the result and label still change, but
        // the completion is not resumed and keeps only the earlier entry.
        SuspendingContinuation sc = new SuspendingContinuation((v, k) -> SUSPENDED, done);
        sc.resumeWith("S");
        assertEquals("S", sc.result);
        assertTrue(sc.label < 0);
        assertEquals(1, done.results.size());
    }
}
