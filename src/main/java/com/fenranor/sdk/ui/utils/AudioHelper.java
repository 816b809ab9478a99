package com.fenranor.sdk.ui.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import app.util.LogHelper;

/**
 * Wraps a single-stream SoundPool on the voice-call stream that holds one loaded sound at a time.
 * loadSoundFile replaces the loaded sound. play and loopPlay stop the previous stream before
 * starting a new one. release unloads the sound and releases the pool, after which the pool cannot
 * be used again.
 */
public class AudioHelper {
    private static final String TAG = "AudioHelper";
    private Context mContext;
    private SoundPool mSoundPool;
    /**
     * Sample id returned by SoundPool.load; -1 means no sound is loaded.
     */
    private int mAudioID = -1;
    // stream returned by the last play call; SoundPool.stop expects a stream id
    private int mStreamID = 0;

    public AudioHelper(Context context) {
        mContext = context;
        mSoundPool = new SoundPool(1, AudioManager.STREAM_VOICE_CALL, 100);
    }

    private void releaseSoundPool() {
        LogHelper.d(TAG, "releaseSoundPool");
        if (mAudioID != -1) {
            mSoundPool.unload(mAudioID);
        }
        mSoundPool.release();
    }

    public void loadSoundFile(int soundResID) {
        LogHelper.d(TAG, "loadSoundFile resId: " + soundResID);
        // Unloading the previous sample keeps only one sound in the pool.
        if (mAudioID != -1) {
            mSoundPool.unload(mAudioID);
        }
        // SoundPool.load works asynchronously, so a play call made right after it may produce no
        // sound.
        mAudioID = mSoundPool.load(mContext, soundResID, 1);
    }

    public void play() {
        LogHelper.d(TAG, "play");
        // Stopping first makes a repeated call restart the sound instead of starting a second
        // stream.
        mSoundPool.stop(mStreamID);
        mStreamID = mSoundPool.play(mAudioID, 1, 1, 0, 0, 1);
    }

    public void loopPlay() {
        LogHelper.d(TAG, "loopPlay");
        mSoundPool.stop(mStreamID);
        // A loop count of -1 repeats until stop is called, while play passes 0 for a single pass.
        mStreamID = mSoundPool.play(mAudioID, 1, 1, 0, -1, 1);
    }

    public void stop() {
        LogHelper.d(TAG, "stop");
        mSoundPool.stop(mStreamID);
    }

    public void release() {
        releaseSoundPool();
    }
}
