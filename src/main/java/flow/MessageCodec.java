/*
 * Abstract check and lookup over protobuf messages: whether a message is supported, and which
 * continuations belong to it.
 */
package flow;

import com.google.protobuf.ProtoMessage;

import coroutines.Continuation;

public abstract class MessageCodec {
    public abstract Continuation[] getDescriptors(ProtoMessage message);

    public abstract boolean isSupported(ProtoMessage message);
}
