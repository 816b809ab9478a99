// Stand-in for the Flutter embedding: the engine with its Dart side, plugins and platform views.
// Like Flutter's, it has io.flutter.plugins.GeneratedPluginRegistrant register the app's plugins.
package io.flutter.embedding.engine;

import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewRegistry platformViewRegistry = new PlatformViewRegistry();
    private final PluginRegistry plugins;

    public FlutterEngine(Context context) {
        plugins = new PluginRegistry(new FlutterPlugin.FlutterPluginBinding(
                context.getApplicationContext(), dartExecutor, platformViewRegistry));
        try {
            Class.forName("io.flutter.plugins.GeneratedPluginRegistrant")
                    .getMethod("registerWith", FlutterEngine.class)
                    .invoke(null, this);
        } catch (ReflectiveOperationException e) {
            // A missing or failing registrant throws here, unlike Flutter, which logs the failure
            // and goes on with no plugins registered.
            throw new IllegalStateException("Plugins could not be registered", e);
        }
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public PlatformViewRegistry getPlatformViewRegistry() {
        return platformViewRegistry;
    }

    public void destroy() {
        plugins.removeAll();
    }
}
