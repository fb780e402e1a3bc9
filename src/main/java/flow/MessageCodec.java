package flow;

import com.google.protobuf.i_2;

import coroutines.Continuation;

public abstract class MessageCodec {
    /**
     * Abstract contract only; implementations decide which messages are supported and what each
     * returns.
     */
    public abstract Continuation[] getDescriptors(i_2 message);

    public abstract boolean isSupported(i_2 message);
}
