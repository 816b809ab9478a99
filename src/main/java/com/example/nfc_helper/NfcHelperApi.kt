/*
 * Declares the calls a host activity drives: initApi with the launch intent first, Flutter engine
 * create and cleanup around the channel, each NFC intent through handleIntent, pause and resume,
 * then release.
 */
package com.example.nfc_helper

import android.app.Activity
import android.content.Intent
import io.flutter.embedding.engine.FlutterEngine

/**
 * @Description:  NFC
 */
internal interface NfcHelperApi {

    /**
     * activity
     */
    fun initApi(activity: Activity, intent: Intent)

    fun onFlutterEngineCreate(flutterEngine: FlutterEngine)

    fun onFlutterEngineCleanUp(flutterEngine: FlutterEngine)

    /**
     * 处理inteng回调
     */
    fun handleIntent(intent: Intent)

    /**
     * 生命周期
     */
    fun onPause()

    fun onResume()

    /**
     * 释放资源
     */
    fun release()
}
