package altalor.com.fenranor.maxme

import android.content.Context
import android.content.Intent
import com.fenranor.maxme.MaxDevice
import com.fenranor.maxme.MaxNetDetection
import com.fenranor.maxme.MaxRoom

import altalor.com.fenranor.maxme.model.MaxConfiguration
import com.fenranor.maxme.model.MaxRet
import com.fenranor.maxme.model.MaxVersionInfo
import altalor.com.fenranor.maxme.nativeimp.ApiEngineJNI
import altalor.com.fenranor.maxme.nativeimp.ConfigurationJNI
import altalor.com.fenranor.maxme.nativeimp.DeviceJNI
import com.fenranor.maxme.nativeimp.NetDetectionJNI
import altalor.com.fenranor.maxme.nativeimp.RoomJNI

/**
 * Represents the interface of SDK engine global methods.
 */

object MaxApiEngine {
    /**
     * This methods initializes the entire MAX ME engine.
     */
    fun init(para: MaxParameters): Boolean {
        // The Boolean comes straight from the native layer. This wrapper does not check para
        // before passing it on.
        return ApiEngineJNI.init(para)
    }

    /**
     * This method uninitialize the MAX ME engine.
     */
    fun uninit() {
        // This is the same native call as uninitSingleton(), so calling both runs
        // ApiEngineJNI.uninit() twice.
        ApiEngineJNI.uninit()
    }

    /**
     * This method is to authenticate  by the security token.
     *
     * @param token MAX CMS security token
     */
    fun authenticate(token: String, nickname: String): MaxRet {
        // This overload sends no device serial. The three-argument form below also forwards
        // deviceSn.
        return ApiEngineJNI.authenticate(token, nickname)
    }

    /**
     * This method is to authenticate  by the security token.
     *
     * @param token MAX CMS security token
     */
    fun authenticate(token: String, nickname: String, deviceSn: String): MaxRet {
        return ApiEngineJNI.authenticate(token, nickname, deviceSn)
    }

    /**
     * This method is to update the nickname for the local user.
     *
     * @param nickname MAX CMS security nickname
     */
    fun updateNicknameAndAvatar(nickname: String, avatar: String): MaxRet {
        return ApiEngineJNI.updateNicknameAndAvatar(nickname, avatar)
    }

    /**
     * This method is to update a new token for the local user.
     *
     * @param token MAX CMS new token
     */
    fun updateToken(token: String): MaxRet {
        return ApiEngineJNI.updateToken(token)
    }

    /**
     * This method get the version information of SDK.
     *
     */
    fun getVersion(): MaxVersionInfo {
        return ApiEngineJNI.getVersion()
    }

    /**
     * This native entry point is separate from init(). It takes the Android Context and a
     * MaxOption, while init() takes MaxParameters.
     */
    fun initSingleton(pContext: Context, op: MaxOption) {
        ApiEngineJNI.initApiEngine(pContext, op)
    }

    fun uninitSingleton() {
        ApiEngineJNI.uninit()
    }

    /**
     * Expects the result Intent from the Android screen-capture permission request. It is passed
     * to the native layer as is.
     */
    fun setMediaProjectionPermissionResultData(data: Intent) {
        ApiEngineJNI.setMediaProjectionPermissionResultData(data)
    }
    /**
     * room(), device(), netDetection() and configuration() each return a shared singleton object.
     * Every call yields the same instance, so an observer set on it applies to every caller.
     */
    fun room(): MaxRoom {
        return RoomJNI
    }
    fun device(): MaxDevice {
        return DeviceJNI
    }
    fun netDetection(): MaxNetDetection {
        return NetDetectionJNI
    }
    /**
     * Declared nullable even though it returns the shared ConfigurationJNI object, so callers must
     * still handle null.
     */
    fun configuration(): MaxConfiguration? {
        return ConfigurationJNI
    }

}
