// Stand-in for a protobuf message type known only by its shortened name; used as a parameter type.
package com.google.protobuf;

public class ProtoMessage {
}
