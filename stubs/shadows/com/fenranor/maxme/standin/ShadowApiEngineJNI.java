// Stand-in for the natives of com.fenranor.maxme.nativeimp.ApiEngineJNI (libMaxMediaEngine), over MaxEngine.
package com.fenranor.maxme.standin;

import android.content.Context;
import android.content.Intent;
import com.fenranor.maxme.MaxOption;
import com.fenranor.maxme.MaxParameters;
import com.fenranor.maxme.model.MaxRet;
import com.fenranor.maxme.model.MaxVersionInfo;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.webrtc.EglBase;

@Implements(className = "com.fenranor.maxme.nativeimp.ApiEngineJNI")
public class ShadowApiEngineJNI {
    public static final String LIBRARY = "MaxMediaEngine";

    static MaxEngine engine() {
        return MeetingServer.get().engine(LIBRARY);
    }

    /**
     * Only the Android context reaches MaxEngine; the EGL context, options and mic flag are
     * ignored here.
     */
    @Implementation protected void initRtcEngine(Context context, EglBase.Context gl, MaxOption options, boolean mic) { engine().initRtcEngine(context); }
    @Implementation protected boolean init(MaxParameters p) { return engine().init(p.getServer(), p.getPlatform()); }
    @Implementation protected void uninit() { engine().uninit(); }
    @Implementation protected MaxRet authenticate(String token, String nickname) { return engine().authenticate(token, nickname); }
    /**
     * sn is ignored; this acts as the two-argument overload.
     */
    @Implementation protected MaxRet authenticate(String token, String nickname, String sn) { return engine().authenticate(token, nickname); }
    @Implementation protected MaxRet updateNicknameAndAvatar(String nickname, String avatar) { return engine().updateNickname(nickname, avatar); }
    @Implementation protected MaxVersionInfo getVersion() { return engine().getVersion(); }
    @Implementation protected void setMediaProjectionPermissionResultData(Intent data) { engine().setProjection(data); }
}
