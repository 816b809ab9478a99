/*
 * Declares the mirroring callbacks: request denial, exit forced by the screen, start, success,
 * failure with a warning and error code, and lock state.
 */
package com.evrebex.synevel.mobile.protocol.base;

public class Mirror {

    public interface Listener {
        void onRequestDenied();

        /**
         * 由于大屏关闭拍照浏览、投屏等操作关闭共同区域
         * 1、超过共同区域10个不能继续播放，关闭共同区域
         * 2、主机退出拍照浏览，关闭共同区域
         * 3、主机手动关闭播放投屏，手机提示退出，关闭当前共同区域
         */
        void onMirrorExitByServer();

        void onMirrorSuccess();

        void onMirrorFail(String warning, int errorCode);

        void onStart();

        void onLocked(boolean permanent);

    }
}
