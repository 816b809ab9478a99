/*
 * Casts a local file to the receiver by serving it from the embedded HTTP server and sending a
 * show command through the CrcpManager media sender, then passes playback commands out and
 * playback events back. init registers the sender listener and stores the caller's
 * MediaControl.Listener, which every callback here reports to, so it must run first for failures
 * and events to reach the caller. When session audit is supported, requestMediaShow parks the file
 * in mCurrentShowFileInfo, and the show command is sent only after the audit listener reports the
 * request allowed.
 */
package com.evrebex.synevel.mobile.protocol.newprotocol.control;

import com.evrebex.synevel.crcp.media.sender.MediaPlaySenderListener;
import com.evrebex.synevel.mobile.protocol.base.MediaControl;
import com.evrebex.synevel.mobile.protocol.base.SessionAudit;
import com.evrebex.synevel.mobile.protocol.newprotocol.CrcpManager;
import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.SessionAuditManager;
import com.evrebex.synevel.screensharesdk.common.base.BaseFileInfo;
import com.evrebex.synevel.screensharesdk.common.utils.NetworkUtil;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.common.utils.UriUtil;
import com.evrebex.synevel.screensharesdk.httpserver.HttpServerManager;

public class MediaControlProtocolService {
    private static final String TAG = "MediaControlProtocolService";

    private MediaControl.Listener mListener;
    /**
     * Holds the file waiting for audit approval; it is set only on the audit path of
     * requestMediaShow and cleared by sendExitMediaCommand, so an approval arriving after an exit
     * sends nothing.
     */
    private BaseFileInfo mCurrentShowFileInfo;

    public void init(MediaControl.Listener listener) {
        mListener = listener;
        CrcpManager.getInstance().getMediaPlaySender().setListener(mOnMediaPlayListener);
    }

    public void requestMediaShow(BaseFileInfo fileInfo) {
        HttpServerManager httpServerManager = HttpServerManager.getInstance();
        // Locking on the shared HttpServerManager instance makes concurrent requests take turns,
        // so the alive-check, start and bind of one caller cannot interleave with another's.
        synchronized (httpServerManager) {
            try {
                if (!httpServerManager.isServerAlive()) {
                    httpServerManager.startServer();
                }
                // Binding happens before either path, so the file is already reachable when any
                // show command names it.
                httpServerManager.bindPlayObject(fileInfo);
                SessionAuditManager sessionAuditManager = ScreenShare.getInstance().getSessionAuditManager();
                // Without audit support the command goes out at once; with it, applyForShare only
                // asks, and the answer arrives later on mSessionAuditListener.
                if (sessionAuditManager.supportSessionAudit()) {
                    sessionAuditManager.setListener(mSessionAuditListener);
                    sessionAuditManager.applyForShare();
                    mCurrentShowFileInfo = fileInfo;
                } else {
                    sendMediaShowCommand(fileInfo);
                }

            } catch (Exception e) {
                e.printStackTrace();
                RLog.e(TAG, "requestPhotoShow error" + e.getMessage());
                if (mListener != null) {
                    mListener.onMediaFail();
                }
            }
        }
    }

    public void sendChangeVolumeCommand(int volume) {
        RLog.d(TAG, "sendChangeVolumeCommand: " + volume);
        CrcpManager.getInstance().getMediaPlaySender().sendChangeVolumeCommand(volume);
    }

    public void sendExitMediaCommand() {
        RLog.d(TAG, "sendExitMediaShowCommand");
        // Clearing first drops a pending audited show, so a late onRequestAllowed no longer sends
        // it.
        mCurrentShowFileInfo = null;
        CrcpManager.getInstance().getMediaPlaySender().sendExitMediaCommand();
    }

    public void sendMediaPauseCommand() {
        RLog.d(TAG, "sendMediaPauseCommand");
        CrcpManager.getInstance().getMediaPlaySender().sendMediaPauseCommand();
    }

    public void sendMediaProgressCommand(double value) {
        RLog.d(TAG, "sendMediaProgressCommand" + value);
        CrcpManager.getInstance().getMediaPlaySender().sendMediaProgressCommand(value);
    }

    public void sendMediaShowCommand(String ip, int port, String uri, String name, int type) {
        RLog.d(TAG, "sendMediaShowCommand ip:" + ip + "/port:" + port + "/uri:" + uri + "/name:" + name + "/type:" + type);
        CrcpManager.getInstance().getMediaPlaySender().sendMediaShowCommand(ip, port, uri, name, type);
    }

    public void sendMediaStartCommand() {
        RLog.d(TAG, "sendMediaStartCommand");
        CrcpManager.getInstance().getMediaPlaySender().sendMediaStartCommand();
    }

    /**
     * Builds the show command from the device's Wi-Fi IP, the local HTTP server's listening port,
     * a URI formed from the file, and the file's name and type, so the receiver is pointed at the
     * file bound in requestMediaShow.
     */
    private void sendMediaShowCommand(BaseFileInfo fileInfo) {
        sendMediaShowCommand(NetworkUtil.getWifiIpString(),
                HttpServerManager.getInstance().getListeningPort(),
                UriUtil.formMediaShowUri(fileInfo),
                fileInfo.getName(),
                fileInfo.getFileType());
    }


    private SessionAudit.Listener mSessionAuditListener = new SessionAudit.Listener() {
        @Override
        public void onRequestDenied() {
            RLog.d(TAG, "apply to share is rejected");
            if (mListener != null) {
                mListener.onRequestDenied();
            }
        }

        @Override
        public void onRequestAllowed() {
            RLog.d(TAG, "apply to share is allowed");
            // The pending file is not cleared after sending, so a repeated allowed callback
            // resends the same file.
            if (mCurrentShowFileInfo != null) {
                sendMediaShowCommand(mCurrentShowFileInfo);
            }
        }

        @Override
        public void onLocked(boolean locked) {
            RLog.d(TAG, "session audit onLocked :" + locked);
            if (mListener != null) {
                mListener.onLocked(locked);
            }
        }

        // Unlike the other audit callbacks, this one only logs and never reaches mListener.
        @Override
        public void onUnlocked(boolean allowed) {
            RLog.d(TAG, "session audit onUnlocked :" + allowed);
        }
    };

    /**
     * Relays each media sender callback to mListener unchanged, and skips it when init has not
     * supplied a listener.
     */
    private MediaPlaySenderListener mOnMediaPlayListener = new MediaPlaySenderListener() {
        @Override
        public void onExitMediaByServer(int reason) {
            RLog.w(TAG, "Media onExitMediaByServer");
            if (mListener != null) {
                mListener.onExitMediaByServer(reason);
            }
        }

        @Override
        public void onMediaFail() {
            RLog.d(TAG, "Media onMediaFail");
            if (mListener != null) {
                mListener.onMediaFail();
            }
        }

        @Override
        public void onMediaPause() {
            RLog.d(TAG, "Media onMediaPause");
            if (mListener != null) {
                mListener.onMediaPause();
            }
        }

        @Override
        public void onMediaPlay() {
            RLog.d(TAG, "Media onMediaPlay:");
            if (mListener != null) {
                mListener.onMediaPlay();
            }
        }

        @Override
        public void onMediaPlayTime(int time) {
            // Negative play times are dropped. Zero and above are forwarded, and unlike the other
            // callbacks this one writes no log.
            if (time < 0) {
                return;
            }
            if (mListener != null) {
                mListener.onMediaPlayTime(time);
            }
        }

        @Override
        public void onMediaSuccess() {
            RLog.d(TAG, "Media onMediaSuccess");
            if (mListener != null) {
                mListener.onMediaSuccess();
            }
        }

        @Override
        public void onOutOfRange(int value) {
            RLog.e(TAG, "Media onOutOfRange:" + value);
            if (mListener != null) {
                mListener.onOutOfRange(value);
            }
        }
    };
}
