/*
 * Controls media casting from the sending side. It issues show, play, pause, seek, volume and exit
 * commands through a MediaControlProtocolService and turns the service's callbacks into status
 * changes and calls on the app's OnMediaCastManagerListener. A MediaListener is registered with
 * the service only inside setMediaCastManagerListener, so that call connects the callbacks.
 * mMediaStatus is written both by outgoing commands and by incoming callbacks. mCurrentProgress
 * and mSeekProgress together filter play-time reports while a seek is pending. Exit paths stop the
 * shared HttpServerManager, failure and out-of-range paths return to IDLE with progress reset, and
 * the session-audit lock is taken on show success and released on server exit.
 */
package com.evrebex.synevel.screensharesdk.media;

import android.net.Uri;
import android.text.TextUtils;

import com.evrebex.synevel.mobile.protocol.base.MediaControl;
import com.evrebex.synevel.mobile.protocol.newprotocol.control.MediaControlProtocolService;
import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.SessionAuditManager;
import com.evrebex.synevel.screensharesdk.callback.IManager;
import com.evrebex.synevel.screensharesdk.common.base.BaseFileInfo;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.httpserver.HttpServerManager;

public class MediaCastManager implements IManager {

    private static final String TAG = "MediaCastManager";

    /**
     * 接收端真实的开始播放时长
     */
    private int mCurrentProgress = 0;

    /**
     * 发送过去的拖动进度
     */
    private int mSeekProgress = -1;

    /**
     * 控制端接收各种播放事件的监听器，比如出错了、比如是开始播放了、比如是暂停了
     * <p>
     * 需要Activity中进行相应的实现
     */
    private OnMediaCastManagerListener mediaCastManagerListener;

    /**
     * 回调监听接口
     */
    public class MediaListener implements MediaControl.Listener {

        /**
         * Private, so listeners are only created by this manager in setMediaCastManagerListener.
         * Each one reads and writes this manager's fields.
         */
        private MediaListener() {
        }

        /**
         * Reason 0 maps to EXIT_REASON_END and 1 to EXIT_REASON_INTERRUPT. Any other value still
         * sets END, stops the server, resets progress and releases the audit lock, but calls no
         * onExit.
         */
        @Override
        public void onExitMediaByServer(int reason) {
            RLog.w(TAG, "Media onExitMediaByServer");
            mMediaStatus = MediaStatus.END;
            HttpServerManager.getInstance().stopServer();
            resetProgress();
            if (mediaCastManagerListener != null) {
                switch (reason) {
                    case 0:
                        mediaCastManagerListener.onExit(MediaExitReason.EXIT_REASON_END);
                        break;

                    case 1:
                        mediaCastManagerListener.onExit(MediaExitReason.EXIT_REASON_INTERRUPT);
                        break;

                    default:
                        break;
                }
            }

            // session audit
            SessionAuditManager sessionAuditManager = ScreenShare.getInstance().getSessionAuditManager();
            // Releases the lock taken in onMediaSuccess.
            if (sessionAuditManager.isSessionAuditOn()) {
                sessionAuditManager.unlock();
            }
        }

        /**
         * Only a release of the lock while status is PLAYING or PAUSE turns auditing off and
         * reports onSessionAuditError. A gained lock, or a release while IDLE or END, is ignored.
         */
        @Override
        public void onLocked(boolean lock) {
            // session audit
            if (!lock && isPlaying()) {
                SessionAuditManager sessionAuditManager = ScreenShare.getInstance().getSessionAuditManager();
                sessionAuditManager.setSessionAuditStatus(false);
                if (mediaCastManagerListener != null) {
                    mediaCastManagerListener.onSessionAuditError();
                }
            }
        }

        @Override
        public void onMediaFail() {
            RLog.d(TAG, "Media onMediaFail");
            mediaFail();
        }

        @Override
        public void onMediaPause() {
            RLog.d(TAG, "Media onMediaPause");
            mMediaStatus = MediaStatus.PAUSE;
            if (mediaCastManagerListener != null) {
                mediaCastManagerListener.onMediaPause();
            }
        }

        @Override
        public void onMediaPlay() {
            RLog.d(TAG, "Media onMediaPlay:");

            // With the HTTP server no longer running, the play report sets IDLE and is not passed
            // to the listener, so playback is not shown as active without a server.
            if (!HttpServerManager.getInstance().isServerAlive()) {
                mMediaStatus = MediaStatus.IDLE;
                return;
            }
            mMediaStatus = MediaStatus.PLAYING;
            if (mediaCastManagerListener != null) {
                mediaCastManagerListener.onMediaPlay();
            }
        }

        @Override
        public void onMediaPlayTime(int progress) {
            // Negative times, reports while IDLE or END, and reports with no listener are all
            // dropped before any progress field changes.
            if(progress < 0) {
                return;
            }
            if(mMediaStatus == MediaStatus.IDLE || mMediaStatus == MediaStatus.END) {
                return ;
            }
            if (mediaCastManagerListener == null) {
                return;
            }

            // mSeekProgress stays -1 unless sendMediaProgress set a target and no report has been
            // accepted since.
            if(mSeekProgress < 0) {
                /**
                 * 说明是正常的播放过程中，直接更新进度即可
                 */
                saveProgressAndCallback(progress);
            } else {
                /**
                 * 说明是快进或者快退的过程，可以分两种情况
                 * 1.直接拖动到后面的某一个进度进行播放，这种情况，后面的进度大于前面的进度
                 * 2.进行的快退播放，后面的进度少于前面的进度
                 * 因此要根据这两种情况，判断本次超时的进度和接收端真实的
                 * 进度是否一致,如果不一致则忽略当前接收到的值
                 */
                if( mSeekProgress > mCurrentProgress) {
                    /**
                     * 快进播放
                     */
                    RLog.d(TAG, "onMediaPlayTime,it is fast forward now");
                } else {
                    /**
                     * 快退播放
                     */
                    RLog.d(TAG, "onMediaPlayTime,it is fast reverse now");
                }

                // Forward seek, current 10000 and seek 60000: only values from 60000 on are
                // accepted. Backward seek, current 60000 and seek 10000: only values below 60000
                // are accepted (below seek + 2000 when that is higher, e.g. seek 59500: below
                // 61500). Accepting a value clears the pending seek. If the seek equals the
                // current progress, values from the seek on are accepted.
                if( mSeekProgress >= mCurrentProgress && progress >= mSeekProgress ) {
                    saveProgressAndCallback(progress);
                } else if(mSeekProgress < mCurrentProgress
                                && progress < Math.max(mCurrentProgress, mSeekProgress + 2000) ) {
                    saveProgressAndCallback(progress);
                }
            }
        }

        /**
         * Acceptance of the show request starts playback at once: sendStartPlay sets PLAYING and
         * sends the start command. The audit lock is taken only after that, and only when auditing
         * is on.
         */
        @Override
        public void onMediaSuccess() {
            RLog.d(TAG, "Media onMediaSuccess");
            // session audit
            SessionAuditManager sessionAuditManager = ScreenShare.getInstance().getSessionAuditManager();

            sendStartPlay();
            if (sessionAuditManager.isSessionAuditOn()) {
                boolean lock = sessionAuditManager.lock();
                RLog.d(TAG, "session audit do lock " + lock);
            }

        }

        /**
         * The length is only logged. Status goes to IDLE as on a failure, but the listener gets
         * onOutOfRange instead of onMediaFail.
         */
        @Override
        public void onOutOfRange(int length) {
            RLog.e(TAG, "Media onOutOfRange:" + length);
            mMediaStatus = MediaStatus.IDLE;
            resetProgress();
            if (mediaCastManagerListener != null) {
                mediaCastManagerListener.onOutOfRange();
            }
        }

        /**
         * A denial leaves status, progress and mMediaInfo unchanged.
         */
        @Override
        public void onRequestDenied() {
            if (mediaCastManagerListener != null) {
                mediaCastManagerListener.onRequestDenied();
            }
        }
    }

    /**
     * 调节音量-下
     */
    private static final int SET_VOLUME_DOWN = -1;

    /**
     * 调节音量-上
     */
    private static final int SET_VOLUME_UP = 1;

    /**
     * 添加媒体播放控制消息的分发服务
     *
     * @see MediaControlProtocolService
     */
    private MediaControlProtocolService mService = new MediaControlProtocolService();

    /**
     * 将媒体播放的状态设置为空闲，并通知监听器播放失败
     */
    private void mediaFail() {
        // Used by the service's fail callback. The input check in requestMediaShow calls
        // onMediaFail directly instead and leaves status alone.
        mMediaStatus = MediaStatus.IDLE;
        resetProgress();
        if (mediaCastManagerListener != null) {
            mediaCastManagerListener.onMediaFail();
        }
    }

    /**
     * 媒体文件的信息
     *
     * @see BaseFileInfo
     */
    private BaseFileInfo mMediaInfo;

    /**
     * 媒体文件的播放状态
     *
     * @see MediaStatus
     */
    private volatile MediaStatus mMediaStatus = MediaStatus.IDLE;

    /**
     * 重置媒体播放进度
     */
    private void resetProgress() {
        // -1 means no pending seek and 0 is the start, so the first report after a reset is taken
        // as normal progress.
        mSeekProgress = -1;
        mCurrentProgress = 0;
    }

    /**
     * 保存播放的真实进度，并且回调给Activiy进行展示
     *
     * @param progress 接收端的播放进度
     */
    private void saveProgressAndCallback(int progress) {
        // Accepting any report clears the pending seek, so later reports pass straight through
        // until the next seek.
        mCurrentProgress = progress;
        mSeekProgress = -1;
        if (mediaCastManagerListener != null) {
            mediaCastManagerListener.onMediaPlayTime(progress);
        }
    }

    /**
     * 进行音量调节(相对值)，取值为{@link #SET_VOLUME_DOWN}
     * 或者{@link #SET_VOLUME_UP}
     *
     * @param volume 音量调节值
     */
    private void sendVolumeChange(int volume) {
        // The value is a relative step of SET_VOLUME_UP or SET_VOLUME_DOWN, not an absolute level.
        mService.sendChangeVolumeCommand(volume);
    }

    /**
     * Passing null re-registers a new MediaListener with the service. Callbacks still update
     * status afterwards but reach no app listener.
     */
    @Override
    public void destroy() {
        mMediaInfo = null;
        mMediaStatus = MediaStatus.IDLE;
        setMediaCastManagerListener(null);
    }

    /**
     * 请求关闭媒体
     */
    public void exitMediaShow() {
        // Unlike onExitMediaByServer, this path calls no onExit and does not release the audit
        // lock. Stopping the server also clears its bound file.
        mMediaStatus = MediaStatus.IDLE;
        RLog.d(TAG, "exitMediaShow");
        mService.sendExitMediaCommand();
        HttpServerManager.getInstance().stopServer();
        resetProgress();
    }

    public BaseFileInfo getMediaInfo() {
        return mMediaInfo;
    }

    public MediaStatus getMediaStatus() {
        return mMediaStatus;
    }

    public boolean isPlaying() {
        // 暂停的音视频文件也属于其中
        return (mMediaStatus == MediaStatus.PAUSE || mMediaStatus == MediaStatus.PLAYING);
    }

    /**
     * 重新播放当前已经选择的媒体文件
     */
    public void replay() {
        // Sends the last requested file again. It does nothing before any request or after
        // destroy.
        if (mMediaInfo == null) {
            return;
        }
        requestMediaShow(mMediaInfo);
    }

    /**
     * 开始请求媒体展示，外部请务必实现OnMediaCastManagerListener监听，否则对于
     * 请求结果无法进行处理
     *
     * @param mediaType 媒体类型
     * @param uri       媒体具体的uri地址
     * @param name      媒体的原始名称，包含后缀。
     * @see OnMediaCastManagerListener
     */
    public void requestMediaShow(int mediaType, Uri uri, String name) {
        // Only wraps the arguments. Validation happens in the BaseFileInfo overload.
        BaseFileInfo fileBean = new BaseFileInfo(mediaType, uri, name);
        requestMediaShow(fileBean);
    }

    /**
     * 发送增加音量的消息给接收端[相对调节]
     */
    public void sendAddSound() {
        sendVolumeChange(SET_VOLUME_UP);
    }

    /**
     * 选择媒体文件的播放进度
     *
     * @param progress 取值[0,1]
     */
    public void sendMediaProgress(double progress) {
        // The fraction is clamped to [0,1] and converted against the file's duration for
        // filtering. For example, 0.25 of a duration of 240000 sets mSeekProgress to 60000, and
        // 1.7 is sent as 1.0. The receiver gets the fraction, not the converted value.
        progress = Math.max(0, progress);
        progress = Math.min(1, progress);
        mSeekProgress = (int) (progress * getMediaInfo().getDuration());
        RLog.d(TAG, "sendMediaProgress" + progress);
        mService.sendMediaProgressCommand(progress);
    }

    /**
     * 发送减小音量的消息给接收端[相对调节]
     */
    public void sendMinusSound() {
        sendVolumeChange(SET_VOLUME_DOWN);
    }

    /**
     * 发送暂停的消息给接收端
     */
    public void sendPausePlay() {
        // Status changes before the receiver confirms. onMediaPause sets it again when the report
        // arrives.
        mMediaStatus = MediaStatus.PAUSE;
        mService.sendMediaPauseCommand();
    }

    /**
     * 发送开始的消息给接收端
     */
    public void sendStartPlay() {
        mMediaStatus = MediaStatus.PLAYING;
        mService.sendMediaStartCommand();
    }

    /**
     * 设置进行媒体播放的监听器
     *
     * @param listener 媒体播放事件监听器
     */
    public void setMediaCastManagerListener(OnMediaCastManagerListener listener) {
        // Every call builds a new MediaListener and passes it to mService.init, replacing
        // whichever one the service held.
        mediaCastManagerListener = listener;
        mService.init(new MediaListener());
    }

    /**
     * 开始请求媒体展示，外部请务必实现OnMediaCastManagerListener监听，否则对于
     * 请求结果无法进行处理
     *
     * @param fileBean 媒体文件信息
     * @see OnMediaCastManagerListener
     */
    public void requestMediaShow(BaseFileInfo fileBean) {
        // Null info, a null URI or an empty name is reported as onMediaFail without changing
        // status or mMediaInfo.
        if (fileBean == null || fileBean.getUri() == null || TextUtils.isEmpty(fileBean.getName())) {
            if (mediaCastManagerListener != null) {
                mediaCastManagerListener.onMediaFail();
            }
            return;
        }
        // 发送请求
        mMediaInfo = fileBean;
        mService.requestMediaShow(fileBean);
    }

    /**
     * 控制端接收各种播放事件的监听器，比如出错了、比如是开始播放了、比如是暂停了
     * <p>
     * 需要Activity中进行相应的实现
     */
    public interface OnMediaCastManagerListener {
        /**
         * 连接请求被拒绝
         */
        void onRequestDenied();

        /**
         * 媒体展示退出
         */
        void onExit(MediaExitReason mediaExitReason);

        /**
         * 暂停媒体展示
         */
        void onMediaPause();

        /**
         * 超出范围
         */
        void onOutOfRange();

        /**
         * 开始媒体展示
         */
        void onMediaPlay();

        /**
         * 媒体展示失败
         */
        void onMediaFail();

        /**
         * 会话审核出错
         */
        void onSessionAuditError();

        /**
         * 展示媒体的时间
         *
         * @param timeInMInSecond ms
         */
        void onMediaPlayTime(int timeInMInSecond);

    }
}
