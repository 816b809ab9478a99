/*
 * Adds six plugins to the engine's plugin registry, each in its own try block, so a plugin whose
 * construction or attachment throws is logged under this class's tag and skipped while the ones
 * after it still register.
 */
package io.flutter.plugins;

import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * Generated file. Registers the app's Flutter plugins with the engine, as Flutter's tool writes it.
 */
@Keep
public final class GeneratedPluginRegistrant {
  private static final String TAG = "GeneratedPluginRegistrant";

  /**
   * Runs once per engine; adding to FlutterEngine's plugin registry attaches the plugin to that
   * engine at once, so plugins attach in the order written here.
   */
  public static void registerWith(@NonNull FlutterEngine flutterEngine) {
    try {
      // The same pattern repeats for each plugin: the log line names the plugin's short name and
      // class, so a failed attachment can be told apart in logcat.
      flutterEngine.getPlugins().add(new com.synevel.cowork.base.BasePlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin base, com.synevel.cowork.base.BasePlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.synevel.cowork.fenranor.FenranorPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin fenranor, com.synevel.cowork.fenranor.FenranorPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.synevel.cowork.message.MessagePlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin message, com.synevel.cowork.message.MessagePlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.example.nfc_helper.NfcHelperPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin nfc_helper, com.example.nfc_helper.NfcHelperPlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.synevel.cowork.screenshare.ScreensharePlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin screenshare, com.synevel.cowork.screenshare.ScreensharePlugin", e);
    }
    try {
      flutterEngine.getPlugins().add(new com.synevel.cowork.video_meeting.VideoMeetingPlugin());
    } catch (Exception e) {
      Log.e(TAG, "Error registering plugin video_meeting, com.synevel.cowork.video_meeting.VideoMeetingPlugin", e);
    }
  }
}
