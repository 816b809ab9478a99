/*
 * Sender side of file transfer, backed by native code. sendFiles starts a task under a
 * caller-chosen id, cancel stops the listed files of a task, and results come back through the
 * IFileTransferSenderListener. An IFileReaderFactory can be given at construction to supply the
 * IFileReader objects. Without one, null is handed to native code.
 */
package com.evrebex.synevel.crcp.transfer.sender;

import com.evrebex.synevel.crcp.Crcp;
import com.evrebex.synevel.crcp.Service;

/**
 * 文件传输发送端
 * 可通过回调接口由业务层处理文件的加载工作，使文件传输的业务与底层分离。
 */
public class FileTransferSender extends Service {

    public static native String getServiceId();

    public FileTransferSender(Crcp crcp) {
        super(crcp);
    }

    public FileTransferSender(Crcp crcp, IFileReaderFactory factory) {
        super(crcp, factory);
    }

    @Override
    public long createNativeInstance(Object... params) {
        // A single element means no factory, so null is passed. Otherwise params[1] must be null
        // or an IFileReaderFactory, or IllegalArgumentException is thrown. Any further elements
        // are ignored.
        if (params.length == 1) {
            return createNativeInstance((Crcp) params[0], null);
        }
        Object factory = params[1];
        if (factory != null && !(factory instanceof IFileReaderFactory)) {
            throw new IllegalArgumentException("factory must be instanceof IVideoSourceFactory of null");
        }
        return createNativeInstance((Crcp) params[0], (IFileReaderFactory) params[1]);
    }

    @Override
    public native void releaseNativeInstance();

    @Override
    public String getId() {
        return getServiceId();
    }

    private native long createNativeInstance(Crcp crcp, IFileReaderFactory factory);

    /**
     * 设置文件传输监听器。
     */
    public native void setListener(IFileTransferSenderListener listener);

    /**
     * 发送文件
     * @param taskId 任务Id，用于更新进度或者取消传送
     * @param filePaths 传送文件列表
     */
    public native void sendFiles(String taskId, String[] filePaths);

    /**
     * 取消文件传输
     * @param taskId 任务Id
     * @param filePaths 要取消的文件列表
     */
    public native void cancel(String taskId, String[] filePaths);
}
