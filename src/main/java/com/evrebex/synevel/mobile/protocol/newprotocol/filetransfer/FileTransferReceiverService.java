/*
 * Relays the CRCP file receiver's callbacks to a FileTransferReceiver.Listener, re-posting each
 * one onto a single-thread executor so the listener and the shared fields (session id, last update
 * time, saved paths) are handled one at a time in arrival order. onAcceptRequest records the
 * session id that accept and cancel later send back. Files that reach KSUCCEED are collected,
 * handed to the media scanner when onFinished arrives, and then cleared. init registers the
 * adapter and creates the executor. destroy detaches the listener and stops the executor.
 */
package com.evrebex.synevel.mobile.protocol.newprotocol.filetransfer;

import android.media.MediaScannerConnection;

import com.evrebex.synevel.crcp.transfer.common.TransferState;
import com.evrebex.synevel.crcp.transfer.receiver.FileInfo;
import com.evrebex.synevel.crcp.transfer.receiver.IFileTransferReceiverListener;
import com.evrebex.synevel.mobile.protocol.base.FileTransferReceiver;
import com.evrebex.synevel.mobile.protocol.newprotocol.CrcpManager;
import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileTransferReceiverService {

    private static final String TAG = "[FILE_SHARE]";
    /**
     * Holds the id from the latest onAcceptRequest; accept and cancel pass it back, so it stays
     * null until a request has arrived.
     */
    private String mSessionId;
    private FileTransferReceiver.Listener mListener;
    private ExecutorService mSingleThreadExecutor;
    /**
     * Holds the System.nanoTime of the last forwarded progress update, or of onStarted; it limits
     * progress forwarding to about one update per second.
     */
    private long mLastUpdateTime;

    /**
     * Holds the save paths of files that reached KSUCCEED in the current session; it is only
     * touched inside executor tasks, and onFinished reads and clears it.
     */
    private List<String> mReceiveFilePaths = new ArrayList<>();

    private IFileTransferReceiverListener mFileTransferReceiverListener = new IFileTransferReceiverListener() {
        @Override
        public void onAcceptRequest(String id, FileInfo[] fileInfos) {
            mSingleThreadExecutor.execute(() -> {
                RLog.d(TAG, "Accepted request, session id[" + id + "]");
                mSessionId = id;
                FileTransferReceiver.Listener listener = mListener;
                // A null fileInfos array is not forwarded, but the session id above is still
                // recorded, so accept can still answer the request.
                if (listener != null && fileInfos != null) {
                    listener.onAcceptRequest(id, fileInfos);
                }
            });
        }

        @Override
        public void onError(String id, String filePath, int errorCode) {
            mSingleThreadExecutor.execute(() -> {
                RLog.e(TAG, "Receive file error, session id[" + id + "], errorCode:" + errorCode);
                FileTransferReceiver.Listener listener = mListener;
                if (listener != null) {
                    listener.onError(id, filePath, errorCode);
                }
            });
        }

        @Override
        public void onFinished(String id) {
            mSingleThreadExecutor.execute(() -> {
                RLog.d(TAG, "Receive files from[" + id + "] finished.");

                // Let the media scanner pick up the received files
                String[] filePaths = mReceiveFilePaths.toArray(new String[mReceiveFilePaths.size()]);
                MediaScannerConnection.scanFile(ScreenShare.getInstance().getContext(), filePaths, null, null);

                // Clearing here keeps the paths of one session out of the next session's scan.
                mReceiveFilePaths.clear();
                FileTransferReceiver.Listener listener = mListener;
                if (listener != null) {
                    listener.onFinished(id);
                }
            });
        }

        @Override
        public void onProgressUpdated(String id, String filePath, double progress) {
            // The timing check runs on the caller's thread before posting. For example,
            // 1,500,000,000 ns since the last update gives 1500 ms, which passes, while 400 ms at
            // progress 0.6 is dropped. Progress of exactly 1.0 always passes, so completion is
            // never skipped.
            long nowNs = System.nanoTime();
            long elapsedMs = (nowNs - mLastUpdateTime) / 1000000;
            // if less than a second and not complete, skip the update
            if (elapsedMs > 1000 || progress == 1.0f) {
                mSingleThreadExecutor.execute(() -> {
                    // The time is stamped inside the task, so the clock only moves forward for
                    // updates that were actually posted.
                    mLastUpdateTime = nowNs;
                    FileTransferReceiver.Listener listener = mListener;
                    if (listener != null) {
                        listener.onProgressUpdated(id, filePath, progress);
                    }
                });
            }
        }

        @Override
        public void onStarted(String id) {
            mSingleThreadExecutor.execute(() -> {
                RLog.d(TAG, "Start to receive files from[" + id + "]");
                // Restarts the throttle clock, so progress below 1.0 arriving within a second of
                // the start is skipped.
                mLastUpdateTime = System.nanoTime();
                FileTransferReceiver.Listener listener = mListener;
                if (listener != null) {
                    listener.onStarted(id);
                }
            });
        }

        @Override
        public void onStateChanged(String id, String filePath, int stateCode, String savePath) {
            mSingleThreadExecutor.execute(() -> {
                RLog.d(TAG, "session [" + id + "],state changed, file path[" + filePath + "],state code[" + stateCode + "],savePath[" + savePath + "]");

                // collect saved paths for the media scan on finish
                if (stateCode == TransferState.KSUCCEED) {
                    mReceiveFilePaths.add(savePath);
                }

                FileTransferReceiver.Listener listener = mListener;
                if (listener != null) {
                    listener.onStateChanged(id, filePath, stateCode, savePath);
                }
            });
        }
    };

    /**
     * Throws when the path is missing or is not a directory, so setSaveDir only ever passes an
     * existing directory on to the receiver.
     */
    private void checkDirIfExist(String filePath) throws FileNotFoundException {
        RLog.d(TAG, "Check file path[" + filePath + "] if exit.");
        File file = new File(filePath);
        if (!file.exists() || !file.isDirectory()) {
            throw new FileNotFoundException("Dir is not exist or not a directory!");
        }
    }

    /**
     * Uses the session id recorded by onAcceptRequest, so this call is meant to follow that
     * callback.
     */
    public void accept(String[] filePaths) {
        CrcpManager.getInstance().getFileTransferReceiver().accept(mSessionId, filePaths);
    }

    public void cancel(String[] filePaths) {
        CrcpManager.getInstance().getFileTransferReceiver().cancel(mSessionId, filePaths);
    }

    /**
     * The listener is cleared first, so tasks still running see null and skip forwarding.
     * shutdownNow then discards queued tasks and interrupts the running one.
     */
    public void destroy() {
        mListener = null;
        CrcpManager.getInstance().getFileTransferReceiver().setListener(null);
        if (mSingleThreadExecutor != null) {
            mSingleThreadExecutor.shutdownNow();
        }
    }

    /**
     * Sets the listener, registers this service's adapter with the CRCP receiver, and creates the
     * executor that every callback posts to.
     */
    public void init(FileTransferReceiver.Listener listener) {
        mListener = listener;

        RLog.d(TAG, "set IFileTransferReceiverListener to FileTransferReceiver(Crcp)");
        CrcpManager.getInstance()
                .getFileTransferReceiver()
                .setListener(mFileTransferReceiverListener);
        mSingleThreadExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * The directory is checked first, so a FileNotFoundException leaves the receiver's save
     * directory unchanged.
     */
    public void setSaveDir(String filePath) throws FileNotFoundException {
        RLog.d(TAG, "Set file path[" + filePath + "] to save files");
        checkDirIfExist(filePath);
        CrcpManager.getInstance().getFileTransferReceiver().setSaveDir(filePath);
    }
}
