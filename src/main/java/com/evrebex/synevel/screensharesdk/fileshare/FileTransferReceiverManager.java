/*
 * Wraps a FileTransferReceiverService and turns its callbacks into
 * FileTransferReceiverManagerListener calls, while tracking a receive state and whether any error
 * occurred. The service is initialised with the inner ReceiverListener only when a listener is
 * set, so that call must come first. Service callbacks move mState from free to requesting
 * (onAcceptRequest), then to receiving (onStarted), and back to free (onFinished, or a remote
 * cancel before the user answered). The caller answers a request with agreeRequest or
 * refuseRequest, and both return silently when not connected.
 */
package com.evrebex.synevel.screensharesdk.fileshare;

import com.evrebex.synevel.crcp.transfer.receiver.FileInfo;
import com.evrebex.synevel.mobile.protocol.base.FileTransferReceiver;
import com.evrebex.synevel.mobile.protocol.newprotocol.filetransfer.FileTransferReceiverService;
import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.callback.IManager;
import com.evrebex.synevel.screensharesdk.common.utils.FileUtils;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.fileshare.model.FileInfoWrapper;
import com.evrebex.synevel.screensharesdk.fileshare.model.FileShareErrorCode;
import com.evrebex.synevel.screensharesdk.fileshare.model.TransferState;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class FileTransferReceiverManager implements IManager {
    private FileTransferReceiverService mService;
    private FileTransferReceiverManagerListener mFileTransferReceiverManagerListener;

    /** 是否接收错误 */
    private boolean mHasError;

    /** 接收状态：1 空闲，2 等待确认，3 接收中 */
    private int mState = TransferState.RECEIVER_FREE;

    public FileTransferReceiverManager() {
        mService = new FileTransferReceiverService();
    }

    public void setFileTransferReceiverManagerListener(FileTransferReceiverManagerListener listener) {
        this.mFileTransferReceiverManagerListener = listener;
        // Each call initialises the service with a new ReceiverListener. Before the first call,
        // service callbacks have no handler from this class.
        mService.init(new ReceiverListener());
    }

    /**
     * 设置接收的文件要导出的目录
     * @param saveDir 导出的目录
     */
    public void setSaveDir(String saveDir) throws FileNotFoundException {
        // Creates the directory, or accepts an existing one, before handing it to the service.
        FileUtils.createOrExistsDir(saveDir);
        mService.setSaveDir(saveDir);
    }

    public void agreeRequest(List<FileInfoWrapper> fileInfoWrapperList) {
        if (!ScreenShare.getInstance().isConnected()) {
            RLog.e("[FILE_SHARE]", "Crcp has disconnected.");
            return;
        }
        RLog.d("[FILE_SHARE]", "Agree to accept files");
        // The error flag is reset at each acceptance, so onReceivedFinished reports only errors
        // raised after this point.
        mHasError = false;
        int size = fileInfoWrapperList.size();
        // Accepted files are identified to the service by their file paths, in list order.
        String[] paths = new String[size];
        for (int i = 0; i < size; i++) {
            paths[i] = fileInfoWrapperList.get(i).getFilepath();
        }
        mService.accept(paths);
    }

    public void cancelReceiveFile(List<FileInfoWrapper> fileInfoWrapperList) {
        RLog.d("[FILE_SHARE]", "Cancel receive files");

        int size = fileInfoWrapperList.size();
        String[] paths = new String[size];
        for (int i = 0; i < size; i++) {
            paths[i] = fileInfoWrapperList.get(i).getFilepath();
        }
        // Cancelling checks no connection and leaves mState as it is. The state returns to free
        // only through onFinished or a remote cancel.
        mService.cancel(paths);
    }

    public boolean isReceivingFile() {
        // Any state other than free counts as receiving, including the wait for the user's answer.
        return TransferState.RECEIVER_FREE != mState;
    }

    public void refuseRequest() {
        if (!ScreenShare.getInstance().isConnected()) {
            RLog.e("[FILE_SHARE]", "Crcp has disconnected.");
            return;
        }
        RLog.d("[FILE_SHARE]", "Refuse to accept files.");
        mState = TransferState.RECEIVER_FREE;
        // A refusal is sent as an acceptance of no files. The state is reset first, so
        // isReceivingFile is false at once.
        mService.accept(new String[0]);
    }

    public interface FileTransferReceiverManagerListener {

        /**
         * 请求接收确认回调
         * @param fileInfos
         */
        void onAcceptRequest(List<FileInfoWrapper> fileInfos);

        /**
         * 文件还未确认，对端取消发送了
         */
        void onCancelBeforeResponse();

        /**
         * 接收进度更新
         * @param uri
         * @param progress
         */
        void onReceivedProgressUpdated(String uri, double progress);

        /**
         * 取消或者发生错误
         * @param uri
         * @param errorCode
         */
        void onReceivedError(String uri, int errorCode);

        /**
         * 接收状态更新
         * @param uri
         * @param state
         * @param targetPathUri
         */
        void onReceivedStateChanged(String uri, int state, String targetPathUri);

        /**
         * 一组文件接收完毕
         * @param hasError 是否有错误发生过
         */
        void onReceivedFinished(boolean hasError);
    }

    public class ReceiverListener implements FileTransferReceiver.Listener {

        /**
         * The private constructor means only the outer manager creates these listeners.
         */
        private ReceiverListener() {}

        @Override
        public void onAcceptRequest(String requestId, FileInfo[] files) {
            // The state changes even without a listener, so isReceivingFile stays accurate.
            mState = TransferState.RECEIVER_REQUESTING;
            if (mFileTransferReceiverManagerListener != null) {
                List<FileInfoWrapper> fileInfoList = new ArrayList<>();
                for (FileInfo f : files) {
                    fileInfoList.add(new FileInfoWrapper(f));
                }
                mFileTransferReceiverManagerListener.onAcceptRequest(fileInfoList);
            }
        }

        @Override
        public void onError(String requestId, String uri, int errorCode) {
            mHasError = true;
            // A remote cancel while the user has not yet answered frees the receiver and reports
            // onCancelBeforeResponse. Because mState becomes free, the check below then does not
            // forward the same error.
            if (errorCode == FileShareErrorCode.REMOTE_CANCELLED && mState == TransferState.RECEIVER_REQUESTING) {
                mState = TransferState.RECEIVER_FREE;
                if (mFileTransferReceiverManagerListener != null) {
                    mFileTransferReceiverManagerListener.onCancelBeforeResponse();
                }
            }
            // Errors are forwarded only during an active transfer. In other states they only set
            // mHasError.
            if (mState == TransferState.RECEIVER_RECEIVING && mFileTransferReceiverManagerListener != null) {
                mFileTransferReceiverManagerListener.onReceivedError(uri, errorCode);
            }
        }

        @Override
        public void onFinished(String requestId) {
            mState = TransferState.RECEIVER_FREE;
            if (mFileTransferReceiverManagerListener != null) {
                // Reports the error flag gathered since the last agreeRequest, then the manager is
                // free again.
                mFileTransferReceiverManagerListener.onReceivedFinished(mHasError);
            }
        }

        @Override
        public void onProgressUpdated(String requestId, String uri, double percent) {
            if (mFileTransferReceiverManagerListener != null) {
                mFileTransferReceiverManagerListener.onReceivedProgressUpdated(uri, percent);
            }
        }

        @Override
        public void onStarted(String requestId) {
            // Marks the transfer as active, which lets onError forward per-file errors.
            mState = TransferState.RECEIVER_RECEIVING;
        }

        @Override
        public void onStateChanged(String requestId, String uri, int state, String targetPathUri) {
            if (mFileTransferReceiverManagerListener != null) {
                mFileTransferReceiverManagerListener.onReceivedStateChanged(uri, state, targetPathUri);
            }
        }
    }
}
