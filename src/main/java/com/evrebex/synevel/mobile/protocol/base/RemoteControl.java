package com.evrebex.synevel.mobile.protocol.base;

import com.evrebex.synevel.mobile.protocol.newprotocol.remotecontrol.decoder.VideoFrame;

public class RemoteControl {

    /**
     * Remote-control callbacks from the board. They cover request outcome, occupation and
     * replacement, feature support, touch control, double-check, the decoded VideoFrame stream,
     * and per-frame statistics.
     */
    public interface Listener {
        /**
         * 请求远程控制是否支持功能返回
         */
        void onRemoteControlSuccess();

        /**
         * 有远程控制请求
         * @param msg 请求响应详细信息
         */
        void onRemoteControlFail(String msg, int errorCode);

        /**
         * 远程控制被占用
         * @param msg 请求控制或占用控制人的用户名信息
         */
        void onRemoteControlOccupied(String msg);

        /**
         * 大屏返回支持投屏还是控制功能
         * @param msg 功能信息：
         *            投屏时：0-1表示白板音频共享关闭或开启，0-2、1-1、1-2表示不支持
         *            控制时：0-1表示支持，0-2、1-1、1-2表示不支持
         */
        void onRemoteControlFeatures(String msg);

        /**
         * 替换投屏
         * @param msg (前序和后序用户信息)|(系统信息：前序被替换的用户名，操作类型)
         */
        void onRemoteControlReplace(String msg);

        /**
         * received extra tcp info
         * @param msg tcp related error code, defineds in protocol.
         *            if -1020/-1022/-1023/-1024/-1029/-1031/-1032, we may meet network unstable problems!!!
         */
        void onNotifyTcpInfo(int msg);

        /**
         * 打开触屏回调
         * @param msg :
         *            0x0 - success
         *            0x1 - please try again later
         *            0x2 - lock screen
         *            0x3 - over battery
         */
        void onOpenTouchResult(int msg);

        /**
         * 触屏功能回调
         * @param enabled :
         *            true - enable
         *            false - disable
         */
        void onTouchEnabled(boolean enabled);


        /**
         * 远程控制双机校验
         * @param result true:校验成功;false:校验失败
         */
        void onDoubleCheckResult(boolean result);


        /**
         * received remote control video stream, include screen information/application information.
         * @param videoFrame screen or application infor wrapped in VideoFrame
         */
        void onReceiveData(VideoFrame videoFrame);


        /**
         * received remote control video statistic, include fps/speed/delay
         */
        void onViewBoardData(ViewBoardData msg);

        /**
         * The volume result arrives as an unparsed string.
         */
        void onVolumeResult(String msg);
    }
}
