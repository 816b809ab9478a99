// Stand-in for the Flutter embedding: the Dart side's end of the channels. Dart's calls reach the
// handler set on their channel on the main looper; the plugins' calls to Dart go to the DartSide that
// plays Dart (the console or a test), or are dropped as Flutter drops them when no Dart handler exists.
package io.flutter.embedding.engine.dart;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private static final String TAG = "DartExecutor";

    /** What Dart does with the calls the plugins make to it. */
    public interface DartSide {
        void onMethodCall(String channel, MethodCall call, MethodChannel.Result reply);
    }

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DartSide dartSide;

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public void setDartSide(DartSide dartSide) {
        this.dartSide = dartSide;
    }

    @Override
    public synchronized void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        DartSide side = dartSide;
        if (side == null) {
            Log.w(TAG, "No Dart side for " + channel + "#" + call.method);
            if (result != null) {
                result.notImplemented();
            }
            return;
        }
        side.onMethodCall(channel, call, result != null ? result : new MethodChannel.Result() {
            @Override public void success(Object o) { }
            @Override public void error(String code, String message, Object details) { }
            @Override public void notImplemented() { }
        });
    }

    /** A call from Dart: answered on the main looper by the channel's handler, or not implemented. */
    public void executeMethodCall(String channel, String method, Object arguments, MethodChannel.Result result) {
        MethodCall call = new MethodCall(method, StandardMessageCodec.INSTANCE.transfer(arguments));
        mainHandler.post(() -> {
            MethodChannel.MethodCallHandler handler;
            synchronized (this) {
                handler = handlers.get(channel);
            }
            if (handler == null) {
                result.notImplemented();
                return;
            }
            try {
                handler.onMethodCall(call, result);
            } catch (RuntimeException e) {
                Log.e(TAG, "Failed to handle method call", e);
                result.error("error", e.getMessage(), Log.getStackTraceString(e));
            }
        });
    }
}
