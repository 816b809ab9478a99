/*
 * A singleton entry point that passes every call straight to the native ApiEngineJNI bridge and
 * returns its result unchanged, so MaxRet codes and Boolean results come from native code. It also
 * gives out the native-backed configuration, device, room and net-detection objects.
 */
package com.fenranor.maxme

import android.content.Context
import android.content.Intent

import com.fenranor.maxme.model.MaxConfiguration
import com.fenranor.maxme.model.MaxRet
import com.fenranor.maxme.model.MaxVersionInfo
import com.fenranor.maxme.nativeimp.ApiEngineJNI
import com.fenranor.maxme.nativeimp.ConfigurationJNI
import com.fenranor.maxme.nativeimp.DeviceJNI
import com.fenranor.maxme.nativeimp.NetDetectionJNI
import com.fenranor.maxme.nativeimp.RoomJNI

object MaxApiEngine {

    fun initSingleton(pContext: Context, op: MaxOption) {
        return ApiEngineJNI.initApiEngine(pContext, op)
    }

    /**
     * This and uninit() both end in the same ApiEngineJNI.uninit() call, so either one reaches the
     * same native teardown.
     */
    fun uninitSingleton() {
        return ApiEngineJNI.uninit()
    }

    fun getVersion(): MaxVersionInfo {
        return ApiEngineJNI.getVersion()
    }

    fun updateToken(token: String): MaxRet {
        return ApiEngineJNI.updateToken(token)
    }

    fun updateNicknameAndAvatar(nickname: String, avatar: String): MaxRet {
        return ApiEngineJNI.updateNicknameAndAvatar(nickname, avatar)
    }

    fun authenticate(token: String, nickname: String): MaxRet {
        return ApiEngineJNI.authenticate(token, nickname)
    }

    /**
     * Same as the two-argument overload, but it also hands deviceSn to the bridge.
     */
    fun authenticate(token: String, nickname: String, deviceSn: String): MaxRet {
        return ApiEngineJNI.authenticate(token, nickname, deviceSn)
    }

    fun init(para: MaxParameters): Boolean {
        return ApiEngineJNI.init(para)
    }

    fun uninit() {
        return ApiEngineJNI.uninit()
    }

    fun setMediaProjectionPermissionResultData(data: Intent) {
        ApiEngineJNI.setMediaProjectionPermissionResultData(data)
    }

    /**
     * Declared nullable, but this body always returns the ConfigurationJNI object and so never
     * gives null.
     */
    fun configuration(): MaxConfiguration? {
        return ConfigurationJNI
    }

    /**
     * This and the accessors below name a single object without constructing anything, so each
     * call returns the same instance.
     */
    fun device(): MaxDevice {
        return DeviceJNI
    }

    fun room(): MaxRoom {
        return  RoomJNI
    }

    fun netDetection(): MaxNetDetection {
        return NetDetectionJNI
    }

}
