package com.evrebex.synevel.crcp.transfer.sender;

/**
 * Sender-side callbacks keyed by the taskId given to sendFiles. Unlike the receiver side,
 * onStateChanged here carries no MD5 value.
 */
public interface IFileTransferSenderListener {
    /**
     * 接受者接受发送的文件
     * @param taskId 当前任务ID
     * @param filePaths 接受文件列表
     */
    void onAcceptConfirmed(String taskId, String[] filePaths);

    /**
     * 任务开始执行
     * @param taskId 当前任务的ID。
     */
    void onStarted(String taskId);

    /**
     * 任务结束
     * @param taskId 当前任务的ID
     */
    void onFinished(String taskId);

    /**
     * 任务发生错误
     * @param taskId 当前任务的ID
     * @param filePath 当前任务下出错的文件，该文件为正在发送的文件
     * @param errCode 错误代码
     */
    void onError(String taskId, String filePath, int errCode);

    /**
     * 文件传输进度更新
     * @param taskId 当前任务ID
     * @param filePath 当前任务下更新了进度的文件。
     * @param progress 进度。
     */
    void onProgressUpdated(String taskId, String filePath, double progress);

    /**
     * 文件状态变更
     * @param taskId 当前任务的ID
     * @param filePath 当前任务下更改状态的文件
     * @param status 状态值
     */
    void onStateChanged(String taskId, String filePath, int status);
}
