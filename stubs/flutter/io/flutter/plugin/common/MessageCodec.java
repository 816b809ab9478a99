// Stand-in for the Flutter embedding: a codec of channel messages.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
    /** The value as it arrives on the other side of the channel. */
    T transfer(T message);
}
