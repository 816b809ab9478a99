/*
 * Switches the speakerphone so that audio plays through the loudspeaker only when no wired or
 * Bluetooth headset is connected and no phone call is off-hook. The enum singleton must be given
 * init once. init fetches the system services, listens for call-state changes, registers for
 * activity lifecycle callbacks and asks the Bluetooth headset profile for devices that are already
 * connected. registerReceiver then feeds headset broadcasts back in through the listener methods,
 * which update the two headset flags that every decision reads. The public register and unregister
 * methods, and the headset handlers, check mIsInit first and only log a warning when it is false.
 */
package altalor.com.fenranor.maxme.implement.speaker;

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

import java.util.List;

import com.fenranor.maxme.nativeimp.LoggingJNI;

public enum SpeakerController implements SensorEventListener, Application.ActivityLifecycleCallbacks, HeadsetBroadcastReceiver.HeadsetBroadcastEventListener {
    INSTANCE;

    private static final String TAG = "SpeakerController";

    /**
     * Set at the start of init and never cleared, so a second init call does nothing.
     */
    private boolean mIsInit = false;

    private AudioManager mAudioManager;
    private TelephonyManager mTelephonyManager;
    private PhoneStateListener mCallDetectionPhoneStateListener = null;
    private SensorManager mSensorManager;
    private HeadsetBroadcastReceiver mHeadsetBroadcastReceiver;

    /**
     * When both flags are false the loudspeaker is the output; if either is true the speaker is
     * kept off.
     */
    private boolean mHasBluetoothHeadset = false;
    private boolean mHasWiredHeadset = false;

    SpeakerController() {
        mAudioManager = null;
        mTelephonyManager = null;
        mSensorManager = null;
    }

    /**
     * Guard used by the entry points: it logs a warning when init has not run and returns the flag
     * so callers can return early.
     */
    private boolean checkIsInit(){
        if (!mIsInit) LoggingJNI.w(TAG, "SpeakerController not initialized! You should call <init> before calling any other functions in SpeakerController!");
        return mIsInit;
    }

    /**
     * Records the new Bluetooth state first, so that later wired-unplug, call-end and resume
     * decisions see it, and then applies the speaker change.
     */
    private void handleBluetoothConnectionChanged(boolean hasBluetoothHeadset){
        if (!checkIsInit()) return;

        mHasBluetoothHeadset = hasBluetoothHeadset;
        if (hasBluetoothHeadset){
            onBluetoothHeadsetConnected();
        } else {
            onBluetoothHeadsetDisconnected();
        }
    }

    /**
     * Plugging in always turns the speaker off. Unplugging turns it on only if no Bluetooth
     * headset is recorded; for example, unplugging while Bluetooth is connected leaves it off.
     */
    private void handleWiredHeadsetPlug(boolean hasWiredHeadset){
        if (!checkIsInit()) return;

        mHasWiredHeadset = hasWiredHeadset;
        if (hasWiredHeadset){
            LoggingJNI.d(TAG, "Wired headset plugged in!");
            mAudioManager.setSpeakerphoneOn(false);
        } else {
            LoggingJNI.d(TAG, "Wired headset unplugged!");
            if (!mHasBluetoothHeadset){
                LoggingJNI.d(TAG, "No connected audio devices, turning on the speaker...");
                mAudioManager.setSpeakerphoneOn(true);
            } else {
                mAudioManager.setSpeakerphoneOn(false);
            }
        }
    }

    /**
     * Also called straight from the profile proxy callback in init, which sets
     * mHasBluetoothHeadset itself, so this method does not touch the flag.
     */
    private void onBluetoothHeadsetConnected(){
        LoggingJNI.d(TAG, "Bluetooth headset connected!");
        if (mAudioManager != null){
            mAudioManager.setSpeakerphoneOn(false);
        }
    }

    private void onBluetoothHeadsetDisconnected(){
        LoggingJNI.d(TAG, "Bluetooth headset disconnected!");
        if (mAudioManager == null) return;
        if (!mHasWiredHeadset){
            LoggingJNI.d(TAG, "No connected audio devices, turning on the speaker...");
            mAudioManager.setSpeakerphoneOn(true);
        } else {
            mAudioManager.setSpeakerphoneOn(false);
        }
    }

    /**
     * Runs for CALL_STATE_OFFHOOK and only ever turns the speaker off; it does nothing if the
     * speaker is already off.
     */
    private void onPhoneCallBegin(){
        if (mAudioManager == null) return;
        if (mAudioManager.isSpeakerphoneOn()) {
            LoggingJNI.d(TAG, "Switching off the speaker because a phone call has begun...");
            mAudioManager.setSpeakerphoneOn(false);
        }
    }

    /**
     * Runs for CALL_STATE_IDLE, including the immediate check in init when no call is active, and
     * turns the speaker on unless a headset flag is set.
     */
    private void onPhoneCallEnd(){
        if ((mAudioManager == null) || mHasBluetoothHeadset || mHasWiredHeadset) return;
        LoggingJNI.d(TAG, "Switching on the speaker since no phone call is processing and no audio output devices were connected...");
        mAudioManager.setSpeakerphoneOn(true);
    }

    public void init(Context context){
        if (mIsInit) return;
        mIsInit = true;

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        mCallDetectionPhoneStateListener = new PhoneStateListener(){
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state){
                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        onPhoneCallBegin();
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        onPhoneCallEnd();
                        break;
                    // Ringing and any other state change nothing.
                    default:
                        break;
                }
            }
        };

        mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Requests call-state callbacks; the listener's switch maps OFFHOOK to onPhoneCallBegin
        // and IDLE to onPhoneCallEnd.
        mTelephonyManager.listen(mCallDetectionPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        Application application = (Application)context.getApplicationContext();
        // Registered on the application so that onActivityResumed runs for every activity of the
        // app.
        application.registerActivityLifecycleCallbacks(this);

        // Apply the current call state right away
        mCallDetectionPhoneStateListener.onCallStateChanged(mTelephonyManager.getCallState(), "");

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter, init ends here and the Bluetooth flag stays false until a
        // broadcast says otherwise.
        if (adapter == null) return;
        // The profile query answers through a callback, so the initial Bluetooth state is applied
        // only once onServiceConnected runs.
        adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                LoggingJNI.d(TAG, "Bluetooth profile headset service connected!");
                if (profile == BluetoothProfile.HEADSET){
                    List<BluetoothDevice> bluetoothDevices = proxy.getConnectedDevices();
                    // Any connected headset-profile device marks Bluetooth as present; with none,
                    // the flag is left as it was.
                    if(bluetoothDevices.size() > 0){
                        mHasBluetoothHeadset = true;
                        onBluetoothHeadsetConnected();
                    }
                    // The proxy is closed right after the single query, so later changes arrive
                    // only through HeadsetBroadcastReceiver.
                    adapter.closeProfileProxy(BluetoothProfile.HEADSET, proxy);
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {

            }}, BluetoothProfile.HEADSET);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Every activity resume turns the speaker back on when no headset is connected and no
        // phone call is off-hook. This callback is registered only by init, after mAudioManager
        // is set.
        if (!mHasBluetoothHeadset && !mHasWiredHeadset
                && mTelephonyManager.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK){
            LoggingJNI.d(TAG, "Switching on the speaker since we just resume our app and no audio devices were connected...");
            mAudioManager.setSpeakerphoneOn(true);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onBluetoothConnectionChanged(boolean hasBluetoothHeadset) {
        handleBluetoothConnectionChanged(hasBluetoothHeadset);
    }

    @Override
    public void onHeadsetPlugStateChanged(boolean hasWiredHeadset) {
        handleWiredHeadsetPlug(hasWiredHeadset);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Proximity readings are only logged, and they are skipped while a headset is connected; a
        // null event is ignored.
        if (event == null || mHasBluetoothHeadset || mHasWiredHeadset) return;
        float xValue = event.values[0];
        LoggingJNI.d(TAG, "Proximity sensor x-value changed to " + xValue);
    }

    /**
     * Creates a new HeadsetBroadcastReceiver on each call and listens for wired plug, Bluetooth
     * headset connection and adapter state actions.
     */
    public void registerReceiver(Context context){
        if (!checkIsInit()) return;
        LoggingJNI.d(TAG, "Register speaker state change intent receiver.");
        mHeadsetBroadcastReceiver = new HeadsetBroadcastReceiver();
        mHeadsetBroadcastReceiver.addListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(mHeadsetBroadcastReceiver, filter);
    }

    public void registerSensorListener(){
        if (!checkIsInit()) return;
        LoggingJNI.d(TAG, "Register proximity sensor listener.");
        // Uses the default proximity sensor at normal delay; readings reach onSensorChanged.
        if (mSensorManager != null) mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Expects registerReceiver to have run on a context first, since this method detaches and
     * unregisters the receiver that call created.
     */
    public void unregisterReceiver(Context context){
        if (!checkIsInit()) return;
        LoggingJNI.d(TAG, "Unregister speaker state change intent receiver.");
        mHeadsetBroadcastReceiver.removeListener();
        context.unregisterReceiver(mHeadsetBroadcastReceiver);
    }

    public void unregisterSensorListener(){
        if (!checkIsInit()) return;
        LoggingJNI.d(TAG, "Unregister proximity sensor listener.");
        // Removes this listener from every sensor it was registered for.
        mSensorManager.unregisterListener(this);
    }
}
