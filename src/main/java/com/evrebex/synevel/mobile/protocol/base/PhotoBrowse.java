/*
 * Declares the photo sharing callbacks: denial, exit forced by the screen, success or failure,
 * missing image by id, lock state and scaling with offsets.
 */
package com.evrebex.synevel.mobile.protocol.base;

public class PhotoBrowse {

    public interface Listener {
        void onRequestDenied();

        /**
         * 由于大屏关闭拍照浏览、投屏等操作关闭拍照共享
         * 1、超过拍照共享10个不能继续播放，关闭拍照共享
         * 2、主机退出拍照浏览，关闭拍照共享
         * 3、主机手动关闭播放投屏，手机提示退出，关闭当前拍照共享
         */
        void onExitPhotoByServer();

        void onPhotoSuccess();

        void onPhotoFail();

        void onOutOfRange(int id);

        void onLocked(boolean permanent);

        void onScale(double percentage, double offsetX, double offsetY);
    }
}
