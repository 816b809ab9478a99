/*
 * Declares the callbacks for media casting to the large screen: request denial, exit forced by the
 * screen with an error code, play and pause, playback position in whole seconds, missing resource
 * by id, success or failure, and lock state.
 */
package com.evrebex.synevel.mobile.protocol.base;

public class MediaControl {

    public interface Listener {
        void onRequestDenied();

        /**
         * 由于大屏关闭拍照浏览、投屏等操作关闭媒体播放
         * 1、超过媒体文件10个不能继续播放，关闭媒体
         * 2、主机退出拍照浏览，关闭媒体
         * 3、主机手动关闭播放投屏，手机提示退出，关闭当前媒体
         *
         * @param errorCode 错误码
         */
        void onExitMediaByServer(int errorCode);

        /**
         * 播放
         */
        void onMediaPlay();

        /**
         * 暂停
         */
        void onMediaPause();

        /**
         * 当前主机播放时间进度
         *
         * @param time 时间为秒整数
         */
        void onMediaPlayTime(int time);

        /**
         * 请求媒体时资源不存在
         */
        void onOutOfRange(int id);

        /**
         * 媒体文件投屏成功返回
         */
        void onMediaSuccess();

        /**
         * Counterpart to onMediaSuccess; unlike onExitMediaByServer it carries no error code.
         */
        void onMediaFail();

        void onLocked(boolean permanent);
    }
}
