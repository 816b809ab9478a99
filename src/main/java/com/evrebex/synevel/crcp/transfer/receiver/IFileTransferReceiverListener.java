package com.evrebex.synevel.crcp.transfer.receiver;

/**
 * Callbacks for incoming transfers, keyed by task ID. Pass the taskId from onAcceptRequest to
 * accept or cancel, together with the chosen file paths.
 */
public interface IFileTransferReceiverListener {
    /**
     * 当有新的文件需要发送过来的时候，会触发该回调。
     * 在{@code fileInfos}中选择需要接受的文件时，请同时将{@code taskId}一起传入。
     * @param taskId 当前任务的ID，传输多个文件时会使用不同的任务。
     * @param fileInfos 发送端请求发送的文件列表相关信息列表。
     */
    void onAcceptRequest(String taskId, FileInfo[] fileInfos);

    /**
     * 任务开始执行，在这时不会返回每个文件的信息。
     * @param taskId 当前任务的ID。
     */
    void onStarted(String taskId);

    /**
     * 任务结束，会返回任务的ID。
     * @param taskId 当前任务的ID。
     */
    void onFinished(String taskId);

    /**
     * 当任务发生错误时调用。
     * 在错误发生的时候会返回错误的代码。
     * @param taskId 当前任务的ID。
     * @param filePath 当前任务下出错的文件，该文件为正在发送的文件。
     * @param errCode 错误代码。
     */
    void onError(String taskId, String filePath, int errCode);

    /**
     * 某个文件的进度更新了。
     * @param taskId 当前任务ID。
     * @param filePath 当前任务下更新了进度的文件。
     * @param progress 进度。
     */
    void onProgressUpdated(String taskId, String filePath, double progress);

    /**
     * 某个文件的状态更改了。
     * @param taskId 当前任务的ID。
     * @param filePath 当前任务下更改状态的文件。
     * @param status 状态值。
     * @param MD5 有md5值会返回。
     */
    void onStateChanged(String taskId, String filePath, int status, String MD5);
}
