/*
 * Receiver side of file transfer, with the work done in native code. Callers register an
 * IFileTransferReceiverListener and set a save directory. They answer each onAcceptRequest by
 * passing its task id, with the chosen paths, to accept or cancel. createNativeInstance takes the
 * Crcp from the first varargs element and forwards it to the private native overload.
 */
package com.evrebex.synevel.crcp.transfer.receiver;

import com.evrebex.synevel.crcp.Crcp;
import com.evrebex.synevel.crcp.Service;

/**
 * 发送文件属于由发送端发起的请求。
 */
public class FileTransferReceiver extends Service {
    public FileTransferReceiver(Crcp crcp) {
        super(crcp);
    }

    public static native String getServiceId();
    @Override
    public long createNativeInstance(Object... params) {
        return createNativeInstance((Crcp) params[0]);
    }

    @Override
    public native void releaseNativeInstance();

    @Override
    public String getId() {
        return getServiceId();
    }

    private native long createNativeInstance(Crcp crcp);

    /**
     * 设置文件传输监听器。
     */
    public native void setListener(IFileTransferReceiverListener listener);

    /**
     * 接受文件传输请求
     * @param taskId 任务ID，当有新的文件传输请求时，{@link IFileTransferReceiverListener#onAcceptRequest(String, FileInfo[])}
     *               会返回当前的任务ID，选择接收文件时，请和任务ID一起选择需要接收的文件{@code filePaths}。
     * @param filePaths 需要接收的文件路径。
     */
    public native void accept(String taskId, String[] filePaths);

    /**
     * 取消文件的接收
     * @param taskId 任务ID，当有新的文件传输请求时，{@link IFileTransferReceiverListener#onAcceptRequest(String, FileInfo[])}
     *               会返回当前的任务ID，选择拒绝接收文件时，请和任务ID一起选择需要拒绝的文件{@code filePaths}。
     * @param filePaths 需要拒绝接收的文件路径。
     */
    public native void cancel(String taskId, String[] filePaths);

    /**
     * 设置保存的目录
     */
    public native void setSaveDir(String path);
}
