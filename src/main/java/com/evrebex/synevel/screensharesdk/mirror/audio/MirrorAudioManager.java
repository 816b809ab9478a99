/*
 * Captures playback audio through a MediaProjection, encodes it, and hands packets to a Crcp
 * mirror audio client. registerServer must run first: it builds the IAudioSource and registers a
 * MirrorAudioClient whose factory returns that source and advertises only opus.
 * prepareAudioRecorder rebuilds the encoder and recorder and starts the client in join mode. The
 * source's start begins recording and encoding; recorder data feeds the encoder, whose output goes
 * to the output the client set. The source's stop releases both.
 */
package com.evrebex.synevel.screensharesdk.mirror.audio;

import android.media.projection.MediaProjection;
import android.os.Build;

import com.evrebex.synevel.crcp.Crcp;
import com.evrebex.synevel.crcp.audio.client.IAudioSource;
import com.evrebex.synevel.crcp.audio.client.IAudioSourceFactory;
import com.evrebex.synevel.crcp.audio.client.MirrorAudioClient;
import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.common.utils.SystemUtil;
import com.evrebex.synevel.screensharesdk.mirror.audio.encode.IAudioEncoder;
import com.evrebex.synevel.screensharesdk.mirror.audio.encode.MediaCodecAudioEncoder;
import com.evrebex.synevel.screensharesdk.mirror.audio.encode.OpusAudioEncoder;
import com.evrebex.synevel.screensharesdk.mirror.audio.recoder.AudioRecorder;
import com.evrebex.synevel.screensharesdk.mirror.audio.recoder.IAudioRecorder;

public class MirrorAudioManager {
    public static final String TAG = "AudioManager";
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    private volatile static MirrorAudioManager sInstance;
    private IAudioRecorder mAudioRecorder;
    private IAudioEncoder mAudioEncoder;
    private MirrorAudioClient mMirrorAudioClient;
    private IAudioSource.Output mOutput;
    private IAudioSource mAudioSource;

    private static final int AUDIO_CONFIG_BITRATE = 128000;

    public static final int AUDIO_CONFIG_SIMPLE_RATE = 48000;
    public static final int AUDIO_CONFIG_CHANNEL_COUNT = 2;
    /**
     * At 48000 Hz, 960 frames per packet is 20 ms of audio per packet.
     */
    public static final int AUDIO_CONFIG_PACKET_FRAME = 960;

    /**
     * PREPARE marks the span between prepareAudioRecorder and the source's start.
     */
    private static final int STATE_STOP = 0;
    private static final int STATE_START = 1;
    private static final int STATE_PREPARE = 2;

    /**
     * Read under the instance lock by the encoder callback and written under it by the source's
     * stop.
     */
    private int mState = STATE_STOP;

    public static MirrorAudioManager getInstance() {
        if (sInstance == null) {
            synchronized (MirrorAudioManager.class) {
                if (sInstance == null) {
                    sInstance = new MirrorAudioManager();
                }
            }
        }
        return sInstance;
    }

    private void initAudioEncoder() {
        RLog.d(TAG, "mirror Audio initAudioEncoder ");
        boolean enableMediaCodec = ScreenShare.getInstance().getConfig().isForceEncodeAudioByMediaCodec();
        if (enableMediaCodec) {
            mAudioEncoder = new MediaCodecAudioEncoder();
            mAudioEncoder.setEncoderFormat(AUDIO_CONFIG_SIMPLE_RATE,AUDIO_CONFIG_CHANNEL_COUNT,AUDIO_CONFIG_BITRATE);
        }
        // 首先尝试用mediacodec编码，如果失败了自动回退到opus
        if (!enableMediaCodec || !mAudioEncoder.initEncoder()) {
            mAudioEncoder = new OpusAudioEncoder();
            mAudioEncoder.setEncoderFormat(AUDIO_CONFIG_SIMPLE_RATE,AUDIO_CONFIG_CHANNEL_COUNT,AUDIO_CONFIG_BITRATE);
            mAudioEncoder.initEncoder();
        }

        // Packets are sent only in START state with an output set; when Bluetooth is enabled and
        // connected they are dropped. The lambda's this is the manager, the same lock the source's
        // stop takes.
        mAudioEncoder.setIAudioDataEncode((data, dataSize, index) -> {
            try {
                synchronized (this) {
                    if (mState == STATE_START && mOutput != null) {
                        if (!ScreenShare.getInstance().getConfig().isEnableBluetooth() ||
                                !ScreenShare.getInstance().getBtManager().isConnectedByStatus()) {
                            mOutput.send(data, dataSize, index);
                        }
                    }
                }
            }catch (Exception e){
                RLog.e(TAG, "initAudioEncoder: "+e );
                e.printStackTrace();
            }
        });
    }

    private void initAudioRecorder(MediaProjection mediaProjection) {
        RLog.d(TAG, "mirror Audio initAudioRecorder ");
        mAudioRecorder = new AudioRecorder();
        mAudioRecorder.setAudioFormat(AUDIO_CONFIG_SIMPLE_RATE,AUDIO_CONFIG_CHANNEL_COUNT);
        mAudioRecorder.prepare(mediaProjection);
        // The recorder uses the same sample rate and channel count as the encoder; each chunk is
        // forwarded whole, ignoring dataSize.
        mAudioRecorder.setAudioDataCallback((data, dataSize) -> {
            // The encoder can be nulled by the source's stop while recording callbacks still
            // arrive.
            if (mAudioEncoder != null) {
                mAudioEncoder.receiveData(data);
            }
        });
    }

    private void initAudioSource() {
        mAudioSource = new IAudioSource() {
            @Override
            public void setOutput(IAudioSource.Output output) {
                RLog.d(TAG, "mirror Audio client setOutput");
                mOutput = output;
            }

            @Override
            public int getSampleRate() {
                return AUDIO_CONFIG_SIMPLE_RATE;
            }

            @Override
            public int getChannelCount() {
                return AUDIO_CONFIG_CHANNEL_COUNT;
            }

            @Override
            public int getFrameCountPerPacket() {
                return AUDIO_CONFIG_PACKET_FRAME;
            }

            @Override
            public void start() {
                // State is set before starting so the first encoded packets pass the START check.
                mState = STATE_START;
                RLog.d(TAG, "mirror Audio client start");
                if (mAudioRecorder != null && mAudioEncoder != null) {
                    mAudioRecorder.startAudioRecord();
                    mAudioEncoder.startEncode();
                }
            }

            @Override
            public void stop() {
                // Setting STOP under the lock waits for any send in progress, so no packet is sent
                // after teardown begins.
                synchronized (MirrorAudioManager.this) {
                    mState = STATE_STOP;
                }
                RLog.d(TAG, "mirror Audio client stop");
                if (mAudioRecorder != null) {
                    mAudioRecorder.stopAudioRecord();
                    mAudioRecorder.release();
                    mAudioRecorder = null;
                }
                if (mAudioEncoder != null) {
                    mAudioEncoder.stopEncode();
                    mAudioEncoder.releaseEncode();
                    mAudioEncoder = null;
                }
            }
        };
    }

    private void initMirrorAudioClient(Crcp crcp) {
        RLog.d(TAG, "mirror Audio client register");
        mMirrorAudioClient = new MirrorAudioClient(crcp, new IAudioSourceFactory() {
            @Override
            public IAudioSource createAudioSource(String codec) {
                // The requested codec is ignored; the single shared source is returned.
                return mAudioSource;
            }

            @Override
            public String[] getCodecList() {
                return new String[]{"opus"};
            }
        });
        crcp.addService(mMirrorAudioClient);
    }

    public static boolean isNeedRecordAudio() {
        return ScreenShare.getInstance().getConfig().isNeedRecordAudio()
                && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || SystemUtil.isSystemApp(ScreenShare.getInstance().getContext()));
    }

    public void prepareAudioRecorder(MediaProjection mediaProjection) {
        RLog.d(TAG, "prepare Audio Recorder");
        // A running session is not rebuilt.
        if (mState == STATE_START) {
            return;
        }
        mState = STATE_PREPARE;
        // Previous recorder and encoder are released before new ones are built.
        if (mAudioRecorder != null) {
            mAudioRecorder.release();
            mAudioRecorder = null;
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.releaseEncode();
            mAudioEncoder = null;
        }
        initAudioEncoder();
        initAudioRecorder(mediaProjection);
        // Requires registerServer to have run, since that is where mMirrorAudioClient is created.
        mMirrorAudioClient.start(MirrorAudioClient.MODE_JOIN);
    }

    public void registerServer(Crcp crcp) {
        initAudioSource();
        initMirrorAudioClient(crcp);
    }

    public void stop() {
        RLog.d(TAG, "Current state is " + mState);
        if (mState == STATE_STOP) {
            return;
        }
        if (mMirrorAudioClient != null) {
            RLog.d(TAG, "stop audio");
            // Only the client is stopped here; the recorder and encoder are released in the
            // source's stop.
            mMirrorAudioClient.stop();
        }
    }
}
