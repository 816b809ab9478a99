package com.evrebex.synevel.mobile.protocol.base;

import com.evrebex.synevel.crcp.transfer.receiver.FileInfo;

/**
 * Holds the Listener contract used when the board sends files to this device.
 */
public class FileTransferReceiver {
    /**
     * Callbacks for one incoming transfer. Every callback carries the task ID so that concurrent
     * transfers can be told apart. Per the docs below, a transfer moves from accept request
     * through start, progress and state updates to finish or error.
     */
    public interface Listener {
        /**
         * 接受到主机发送的文件列表时，提醒用户是否接收文件。若接收，mobile 将发送接收文件请求。
         *
         * @param task  文件传输的任务ID
         * @param files 文件传输列表
         */
        void onAcceptRequest(String task, FileInfo[] files);

        /**
         * 开始向用户发送文件
         *
         * @param task 文件传输的任务ID
         */
        void onStarted(String task);

        /**
         * 发送文件传输进度
         *
         * @param task       文件传输的任务ID
         * @param filename   当前传输的文件名
         * @param percentage 当前文件的百分值
         */
        void onProgressUpdated(String task, String filename, double percentage);

        /**
         * 发送文件传输状态
         *
         * @param task     文件传输的任务ID
         * @param filename 当前传输的文件名
         * @param status   当前文件的传输状态
         * @param message  response错误和文件顺序
         */
        void onStateChanged(String task, String filename, int status, String message);

        /**
         * 通知文件传输完毕
         *
         * @param task 文件传输的任务ID
         */
        void onFinished(String task);

        /**
         * 通知文件传输出错
         *
         * @param task      文件传输的任务ID
         * @param filename  当前传输的文件名
         * @param errorCode 错误码
         */
        void onError(String task, String filename, int errorCode);
    }
}
