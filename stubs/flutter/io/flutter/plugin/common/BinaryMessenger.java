// Stand-in for the Flutter embedding (no registry serves it): the messenger that carries method calls
// between the Dart side and the plugins' channels. Only what this app and its Dart-side console use.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets (or, with null, clears) the handler that answers Dart's calls on a channel; the last one set wins. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** A call from a plugin to Dart on a channel; the reply, if Dart gives one, comes back through result. */
    void invokeMethod(String channel, MethodCall call, MethodChannel.Result result);
}
