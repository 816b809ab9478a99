/*
 * Relays the CRCP file sender's callbacks to a FileTransferSender.Listener. Each callback is
 * posted through post() onto a single-thread executor, and post() drops callbacks quietly once
 * destroy has stopped the executor. sendFiles and cancel take the session id from CrcpManager. Two
 * flags shape the final report: any onError marks the send as failed, and a cancel from this side
 * suppresses onFinished. Both flags are reset by sendFiles. onStarted is not forwarded; it only
 * restarts the progress throttle.
 */
package com.evrebex.synevel.mobile.protocol.newprotocol.filetransfer;

import com.evrebex.synevel.crcp.transfer.sender.IFileTransferSenderListener;
import com.evrebex.synevel.mobile.protocol.base.FileTransferSender;
import com.evrebex.synevel.mobile.protocol.newprotocol.CrcpManager;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public class FileTransferSenderService {

    private static final String TAG = "[FILE_SHARE]";
    private FileTransferSender.Listener mListener;
    /**
     * Set by cancel and cleared by sendFiles. It is atomic because cancel runs on the caller's
     * thread while onFinished reads it on the executor.
     */
    private AtomicBoolean mIsCancelBySender;
    /**
     * Set by any onError during the current send and reported through onFinished; sendFiles resets
     * it.
     */
    private boolean mIsSentError;
    private ExecutorService mSingleThreadExecutor;
    private long mLastUpdateTime;

    private IFileTransferSenderListener mFileTransferSenderListener = new IFileTransferSenderListener() {
        @Override
        public void onAcceptConfirmed(String id, String[] filePaths) {

            post(() -> {
                RLog.d(TAG, "onAcceptConfirmed from[" + id + "],accepted " + filePaths.length + "files");
                FileTransferSender.Listener listener = mListener;
                if (listener != null) {
                    listener.onAcceptConfirmed(id, filePaths);
                }
            });
        }

        @Override
        public void onError(String id, String filePath, int errorCode) {
            post(() -> {
                RLog.e(TAG, "onError when send file [" + filePath + "], error code is " + errorCode);
                mIsSentError = true;
                FileTransferSender.Listener listener = mListener;
                if (listener != null) {
                    listener.onError(id, filePath, errorCode);
                }
            });
        }

        @Override
        public void onFinished(String id) {
            post(() -> {

                RLog.d(TAG, "[" + id + "]send files has finished");
                // if sendFiles() is cancelled by calling cancel(), we hope to ignore the finish callback
                FileTransferSender.Listener listener = mListener;
                if (listener != null && !mIsCancelBySender.get()) {
                    // mIsSentError tells the listener whether any file failed during this send.
                    listener.onFinished(id, mIsSentError);
                }
            });
        }

        @Override
        public void onProgressUpdated(String id, String filePath, double progress) {
            // Uses the same one-second throttle as the receiver. For example, 999 ms since the
            // last update at progress 0.5 is skipped, 1001 ms passes, and progress of exactly 1.0
            // always passes.
            long nowNs = System.nanoTime();
            long elapsedMs = (nowNs - mLastUpdateTime) / 1000000;
            // if less than a second and not complete, skip the update
            if (elapsedMs > 1000 || progress == 1.0f) {
                post(() -> {
                    RLog.d(TAG, "onProgressUpdated from[" + id + "] when sending [ " + filePath + "] with progress:" + progress);
                    mLastUpdateTime = nowNs;
                    FileTransferSender.Listener listener = mListener;
                    if (listener != null) {
                        listener.onProgressUpdated(id, filePath, progress);
                    }
                });
            }
        }

        @Override
        public void onStarted(String id) {
            // Not forwarded to the listener; this only restarts the throttle clock.
            post(() -> {
                RLog.d(TAG, "[" + id + "]start to send files");
                mLastUpdateTime = System.nanoTime();
            });
        }

        @Override
        public void onStateChanged(String id, String filePath, int stateCode) {

            post(() -> {
                RLog.d(TAG, "onStateChanged, file path["+ filePath +"],state code["+ stateCode +"]");
                FileTransferSender.Listener listener = mListener;
                if (listener != null) {
                    listener.onStateChanged(id, filePath, stateCode);
                }
            });
        }
    };

    /**
     * Every callback goes through here. After destroy has shut the executor down, execute throws
     * RejectedExecutionException; it is logged and the callback is dropped.
     */
    private void post(Runnable task) {
        try {
            mSingleThreadExecutor.execute(task);
        } catch (RejectedExecutionException e) {
            RLog.d(TAG, "Callback dropped after destroy");
        }
    }

    public void cancel(String[] files) {
        // When sender cancels, mark it so the finish callback is ignored
        RLog.d(TAG, "Cancel sending " + files.length + " files.");
        mIsCancelBySender.set(true);

        // The session id comes from CrcpManager rather than from any callback, so cancel and
        // sendFiles target whichever session is current there.
        String id = CrcpManager.getInstance().getSessionId();
        CrcpManager.getInstance()
                .getFileTransferSender()
                .cancel(id, files);
    }

    /**
     * The sender's listener stays registered with CRCP. Later callbacks still reach post, where
     * the shut-down executor rejects them.
     */
    public void destroy() {
        mListener = null;
        if (mSingleThreadExecutor != null) {
            mSingleThreadExecutor.shutdownNow();
        }
    }

    /**
     * init must come before cancel and sendFiles, because it creates both the cancel flag and the
     * executor they depend on.
     */
    public void init(FileTransferSender.Listener listener) {
        mListener = listener;

        CrcpManager.getInstance().getFileTransferSender()
                .setListener(mFileTransferSenderListener);

        // default value is false;
        mIsCancelBySender = new AtomicBoolean(false);
        mSingleThreadExecutor = Executors.newSingleThreadExecutor();

    }

    /**
     * Both flags are cleared before sending, so a cancel or error from an earlier send does not
     * change this send's onFinished.
     */
    public void sendFiles(String[] files) {
        RLog.d(TAG, "Request to send " + files.length + " files.");
        // reset file state
        mIsSentError = false;
        mIsCancelBySender.set(false);

        String id = CrcpManager.getInstance().getSessionId();
        CrcpManager.getInstance()
                .getFileTransferSender()
                .sendFiles(id, files);
    }
}
