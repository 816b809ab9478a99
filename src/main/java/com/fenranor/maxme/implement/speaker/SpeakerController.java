/*
 * Keeps the speakerphone route in step with headset and phone-call state. init gets the audio,
 * sensor and telephony services, listens for call-state changes and registers for activity
 * resumes. It then replays the current call state and asks the Bluetooth headset profile,
 * asynchronously, for connected devices. Later headset events arrive from HeadsetBroadcastReceiver
 * after registerReceiver and are stored in two flags that every speaker decision reads: a headset
 * arriving or a call starting turns the speaker off, and each path that turns it back on first
 * checks that both flags are false. init must run first; the register, unregister and headset
 * paths log a warning and return before it.
 */
package com.fenranor.maxme.implement.speaker;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.fenranor.maxme.nativeimp.LoggingJNI;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Singleton that keeps speakerphone on only while neither a wired nor a Bluetooth headset is known
 * to be connected and no phone call is off-hook.
 */
@SuppressWarnings({"WeakerAccess", "MissingPermission"})
public enum SpeakerController implements SensorEventListener, Application.ActivityLifecycleCallbacks, HeadsetBroadcastReceiver.HeadsetBroadcastEventListener {
    INSTANCE;

    private static final String TAG = "SpeakerController";

    // Set at the start of init, so a second init call returns at once and services, listeners and
    // callbacks are set up only once.
    private boolean mIsInit = false;

    private AudioManager mAudioManager = null;

    private HeadsetBroadcastReceiver mHeadsetBroadcastReceiver;

    private TelephonyManager mTelephonyManager = null;
    private PhoneStateListener mCallDetectionPhoneStateListener = null;

    private SensorManager mSensorManager = null;

    // Last known headset states, false until an event or the Bluetooth profile query says
    // otherwise; both false is the only case in which a path switches the speaker on.
    private boolean mHasBluetoothHeadset = false;
    private boolean mHasWiredHeadset = false;

    // Gate for the entry points: it logs a warning when init has not run and returns the flag so
    // the caller can bail out.
    private boolean checkIsInit() {
        if (!mIsInit) {
            LoggingJNI.w(TAG, "SpeakerController not initialized! You should call <init> before calling any other functions in SpeakerController!");
        }
        return mIsInit;
    }

    private void handleBluetoothConnectionChanged(boolean isConnected) {
        if (!checkIsInit()) return;
        // The flag is stored before acting so that later decisions, such as a wired unplug, see
        // the new Bluetooth state.
        mHasBluetoothHeadset = isConnected;
        if (isConnected) {
            onBluetoothHeadsetConnected();
        } else {
            onBluetoothHeadsetDisconnected();
        }
    }

    private void handleWiredHeadsetPlug(boolean isPlugged) {
        if (!checkIsInit()) return;
        mHasWiredHeadset = isPlugged;
        if (isPlugged) {
            LoggingJNI.d(TAG, "Wired headset plugged in!");
            mAudioManager.setSpeakerphoneOn(false);
        } else {
            LoggingJNI.d(TAG, "Wired headset unplugged!");
            // Example: unplugging the wired headset while a Bluetooth headset is connected keeps
            // the speaker off; with no Bluetooth headset connected it turns the speaker on.
            if (!mHasBluetoothHeadset) {
                LoggingJNI.d(TAG, "No connected audio devices, turning on the speaker...");
                mAudioManager.setSpeakerphoneOn(true);
            } else {
                mAudioManager.setSpeakerphoneOn(false);
            }
        }
    }

    private void onBluetoothHeadsetConnected() {
        LoggingJNI.d(TAG, "Bluetooth headset connected!");
        if (mAudioManager != null) {
            mAudioManager.setSpeakerphoneOn(false);
        }
    }

    private void onBluetoothHeadsetDisconnected() {
        LoggingJNI.d(TAG, "Bluetooth headset disconnected!");
        if (mAudioManager != null) {
            // Mirror of the wired unplug case: the speaker comes on only if no wired headset
            // remains.
            if (!mHasWiredHeadset) {
                LoggingJNI.d(TAG, "No connected audio devices, turning on the speaker...");
                mAudioManager.setSpeakerphoneOn(true);
            } else {
                mAudioManager.setSpeakerphoneOn(false);
            }
        }
    }

    private void onPhoneCallBegin() {
        if (mAudioManager != null) {
            // Skips the call when the speaker is already off, so nothing is logged or changed in
            // that case.
            if (mAudioManager.isSpeakerphoneOn()) {
                LoggingJNI.d(TAG, "Switching off the speaker because a phone call has begun...");
                mAudioManager.setSpeakerphoneOn(false);
            }
        }
    }

    private void onPhoneCallEnd() {
        if (mAudioManager != null) {
            // With any headset connected, the route is left as it is when a call ends.
            if (!mHasBluetoothHeadset && !mHasWiredHeadset) {
                LoggingJNI.d(TAG, "Switching on the speaker since no phone call is processing and no audio output devices were connected...");
                mAudioManager.setSpeakerphoneOn(true);
            }
        }
    }

    public void init(@NotNull Context context) {
        if (mIsInit) return;
        mIsInit = true;

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        // Only OFFHOOK and IDLE act; RINGING matches no case, so a ringing call does not change
        // the speaker.
        mCallDetectionPhoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String phoneNumber) {
                switch (state) {
                    case TelephonyManager.CALL_STATE_OFFHOOK: {
                        // Ringing to In call or Idle to In call
                        onPhoneCallBegin();
                        break;
                    }

                    case TelephonyManager.CALL_STATE_IDLE: {
                        // In call to Idle
                        onPhoneCallEnd();
                        break;
                    }
                }
            }
        };
        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManager.listen(mCallDetectionPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);

        // Replays the current call state through the listener so the route matches it right away.
        // Idle turns the speaker on, because no headset is known yet; off-hook turns it off.
        mCallDetectionPhoneStateListener.onCallStateChanged(mTelephonyManager.getCallState(), "");

        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter the profile query is skipped, and the Bluetooth flag stays
        // false until a broadcast changes it.
        if (adapter == null) return;
        // The proxy arrives asynchronously in onServiceConnected; it is used once to read the
        // connected headset devices and then closed.
        adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener(){
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                LoggingJNI.d(TAG, "Bluetooth profile headset service connected!");
                if (profile == BluetoothProfile.HEADSET) {
                    List<BluetoothDevice> devices = proxy.getConnectedDevices();
                    // Any connected headset device sets the flag and turns the speaker off; an
                    // empty list leaves the state from the call-state replay unchanged.
                    if (devices.size() > 0) {
                        mHasBluetoothHeadset = true;
                        onBluetoothHeadsetConnected();
                    }
                    adapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                // ignored
            }
        }, BluetoothProfile.HEADSET);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Runs on every activity resume in the app, because init registered it on the Application;
        // it can turn the speaker on but never off. mTelephonyManager is set in init before this
        // callback is registered.
        if (!mHasBluetoothHeadset && !mHasWiredHeadset
                && mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK) {
            LoggingJNI.d(TAG, "Switching on the speaker since we just resume our app and no audio devices were connected...");
            mAudioManager.setSpeakerphoneOn(true);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // ignored
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // ignored
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // ignored
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // ignored
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // ignored
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // ignored
    }

    @Override
    public void onBluetoothConnectionChanged(boolean isConnected) {
        handleBluetoothConnectionChanged(isConnected);
    }

    @Override
    public void onHeadsetPlugStateChanged(boolean isPlugged) {
        handleWiredHeadsetPlug(isPlugged);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The proximity listener only logs the first value while no headset is connected; it does
        // not change the audio route.
        if (event == null) return;
        if (!mHasBluetoothHeadset && !mHasWiredHeadset) {
            final float xValue = event.values[0];
            LoggingJNI.d(TAG, "Proximity sensor x-value changed to " + xValue);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // ignored
    }

    // Creates a new receiver, attaches this controller as its listener and registers it on the
    // given context for wired plug, Bluetooth headset connection and adapter state broadcasts.
    public void registerReceiver(Context context) {
        if (!checkIsInit()) return;
        LoggingJNI.d(TAG, "Register speaker state change intent receiver.");
        mHeadsetBroadcastReceiver = new HeadsetBroadcastReceiver();
        mHeadsetBroadcastReceiver.addListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        intentFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(mHeadsetBroadcastReceiver, intentFilter);
    }

    public void registerSensorListener() {
        if (!checkIsInit()) return;
        LoggingJNI.d(TAG, "Register proximity sensor listener.");
        if (mSensorManager != null) {
            // Uses the device's default proximity sensor at the normal delay, and readings go to
            // onSensorChanged.
            mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    // Expects an earlier registerReceiver on the same context, since it reuses the receiver that
    // call stored. The listener is detached before the receiver is unregistered.
    public void unregisterReceiver(Context context) {
        if (!checkIsInit()) return;
        LoggingJNI.d(TAG, "Unregister speaker state change intent receiver.");
        mHeadsetBroadcastReceiver.removeListener();
        context.unregisterReceiver(mHeadsetBroadcastReceiver);
    }

    public void unregisterSensorListener() {
        if (!checkIsInit()) return;
        LoggingJNI.d(TAG, "Unregister proximity sensor listener.");
        mSensorManager.unregisterListener(this);
    }
}
