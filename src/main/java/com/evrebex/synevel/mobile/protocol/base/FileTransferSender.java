package com.evrebex.synevel.mobile.protocol.base;

public class FileTransferSender {
    /**
     * Callbacks for an outgoing transfer, keyed by task ID. Unlike the receiving side, onError
     * here gets a message and a state rather than a filename and error code. onFinished reports
     * success as a flag.
     */
    public interface Listener {
        /**
         * 传输文件时发送accept消息中。由大屏回调，表明大屏是否允许接收
         *
         * @param task       文件传输的任务ID
         * @param securities 文件名组
         */
        void onAcceptConfirmed(String task, String[] securities);

        /**
         * 通知文件传输进度
         *
         * @param task       文件传输的任务ID
         * @param filename   当前传输的文件名
         * @param percentage 当前文件的百分值
         */
        void onProgressUpdated(String task, String filename, double percentage);

        /**
         * 通知文件传输状态
         *
         * @param task     文件传输的任务ID
         * @param filename 当前传输的文件名
         * @param state    当前文件的传输状态
         */
        void onStateChanged(String task, String filename, int state);

        /**
         * 接受端有异常，等待用户处理
         *
         * @param task    文件传输的任务ID
         * @param message 文件名组
         * @param state   当前文件的传输状态
         */
        void onError(String task, String message, int state);

        /**
         * 传输完成
         *
         * @param task    文件传输的任务ID
         */
        void onFinished(String task, boolean success);
    }
}
