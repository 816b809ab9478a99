/*
 * Hosts the Flutter UI and forwards engine configure and cleanup, creation, new intents, pause,
 * resume and destroy to one NFC helper that lives as long as the activity.
 */
package com.evrebex.synevel.synevel_work_mobile

import android.content.Intent
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.evrebex.synevel.log.NLog
import com.example.nfc_helper.NfcHelperApiImpl

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine

class MainActivity : FlutterActivity() {
    companion object {
        private const val TAG = "Flutter_MainActivity"
    }

    private val nfcHelperApi  = NfcHelperApiImpl()

    /**
     * Both engine hooks pass the same engine to the helper after the base class has run.
     */
    override fun cleanUpFlutterEngine(flutterEngine: FlutterEngine) {
        super.cleanUpFlutterEngine(flutterEngine)
        nfcHelperApi.onFlutterEngineCleanUp(flutterEngine)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        nfcHelperApi.onFlutterEngineCreate(flutterEngine)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the launching intent is passed here; later intents reach the helper through
        // onNewIntent.
        nfcHelperApi.initApi(this, intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        NLog.d(TAG, "onDestroy: ")
        nfcHelperApi.release()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        NLog.d(TAG, "onNewIntent: ${intent.action}")
        nfcHelperApi.handleIntent(intent)
        // After the helper handles each new intent, a fixed-action broadcast is sent through
        // LocalBroadcastManager, so only receivers in this app's process get it.
        LocalBroadcastManager.getInstance(context)
            .sendBroadcast(Intent("com.synevel.cowork.video_meeting.DESTROY"))
    }

    override fun onPause() {
        super.onPause()
        nfcHelperApi.onPause()
    }

    override fun onResume() {
        super.onResume()
        nfcHelperApi.onResume()
    }
}
