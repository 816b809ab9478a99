/*
 * Routes audio for a WebRTC call on Android by choosing among speakerphone, wired headset,
 * earpiece and Bluetooth, holding audio focus and reacting to phone calls. start saves the system
 * mode, speaker and mic state, requests focus, starts Bluetooth and phone-state tracking,
 * registers a headset-plug receiver and runs updateAudioDeviceState; stop undoes these and
 * restores the saved values. Focus callbacks, phone states, headset broadcasts and timers on a
 * main-looper Handler all write shared flags (isAudioFocusLossTransient, phoneState, focusChanged)
 * and funnel into updateAudioDeviceState, which rebuilds the available devices and applies the
 * chosen route. Clients hear about changes through AudioManagerEvents: a device change, or an
 * integer focus code where 1 means lost to a phone call, 2 lost to another app and 3 regained.
 */
package altalor.org.webrtc.voiceengine;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import altalor.org.webrtc.Logging;
import altalor.org.webrtc.SystemPropertiesProxy;

/**
 * Instances come only from create; the constructor only prepares listeners and runnables, and the
 * receiver, lifecycle callbacks and phone-state thread are registered or started by start.
 */
public class AppRTCAudioManager {
    private static final String TAG = "AppRTCAudioManager";
    private static final String SPEAKERPHONE_AUTO = "auto";
    private static final String SPEAKERPHONE_TRUE = "true";
    private static final String SPEAKERPHONE_FALSE = "false";
    /**
     * Delay for the focus-request retry; startTimer posts with the same 2000 ms as a literal.
     */
    private static final int AUDIOFOCUS_REQUEST_TIMEOUT_MS = 2000;
    /**
     * Delay before a transient loss is attributed; startTimerForCheckingFocus posts with the same
     * 1000 ms as a literal.
     */
    private static final int CHECKING_AUDIOFOCUS_TIMEOUT_MS = 1000;
    /**
     * Delay before focus is requested again after a call; startTimerForRegainAudioFocusAfterCall
     * posts with the same 1500 ms as a literal.
     */
    private static final int REGAIN_AUDIOFOCUS_AFTER_CALL_TIMEOUT_MS = 1500;

    /**
     * NONE marks that nothing is chosen yet, for both the selected and the user-selected device.
     */
    public enum AudioDevice {
        SPEAKER_PHONE,  // 扬声器
        WIRED_HEADSET, // 有线耳机
        EARPIECE,  // 听筒
        BLUETOOTH,  // 蓝牙
        NONE // 无
    }

    /**
     * start moves to RUNNING and stop moves back to UNINITIALIZED; stop refuses to run from any
     * state other than RUNNING.
     */
    public enum AudioManagerState {
        UNINITIALIZED,
        PREINITIALIZED,
        RUNNING,
    }

    /**
     * Both methods are called on whichever thread delivered the triggering event: a focus
     * callback, a main-looper timer, the headset receiver or the phone-state callback.
     */
    public interface AudioManagerEvents {
        /**
         * availableDevices is the internal set itself, not a copy; getAudioDevices is the way to
         * get a snapshot.
         */
        void onAudioDeviceChanged(AudioDevice selectedDevice, Set<AudioDevice> availableDevices);
        /**
         * focusChanged is 1 for loss to a phone call, 2 for loss to another app and 3 for regained
         * focus.
         */
        void onAudioFocusTransferred(int focusChanged);
    }

    private final Context apprtcContext;
    /**
     * Delivers call-state codes through cbPhoneStateChange; started in start and asked to stop in
     * stop.
     */
    private final LooperThread phoneStateThread;
    private Application application;
    private AudioManager audioManager;
    private AudioAttributes audioAttributes;
    private AudioFocusRequest audioFocusRequest;
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks;
    /**
     * Null before start and after stop, and while null, focus codes and device changes are not
     * delivered.
     */
    private AppRTCAudioManager.AudioManagerEvents audioManagerEvents;
    private AppRTCAudioManager.AudioManagerState amState;
    /**
     * Placeholder until start reads the real mode; stop restores it only after start has run, so
     * the placeholder is never applied.
     */
    private int savedAudioMode = -2;
    /**
     * Captured in start before it changes these, and restored by stop.
     */
    private boolean savedIsSpeakerPhoneOn = false;
    private boolean savedIsMicrophoneMute = false;
    /**
     * Seeded by the device scan in start and then overwritten by each headset-plug broadcast.
     */
    private boolean hasWiredHeadset = false;
    /**
     * Fallback route when neither Bluetooth nor a wired headset qualifies; setDefaultAudioDevice
     * stores only SPEAKER_PHONE or EARPIECE.
     */
    private AppRTCAudioManager.AudioDevice defaultAudioDevice;
    private AppRTCAudioManager.AudioDevice selectedAudioDevice;
    private AppRTCAudioManager.AudioDevice userSelectedAudioDevice;
    private AppRTCProximitySensor proximitySensor;
    private final Handler handler;
    private AppRTCAudioManager.WiredHeadsetReceiver wiredHeadsetReceiver;
    private AppRTCBluetoothManager bluetoothManager;
    /**
     * Route the system is actually using, read back from AudioManager at the top of each
     * updateAudioDeviceState.
     */
    private AudioDevice currentDeviceInUse;
    /**
     * Replaced by a fresh set on each update; the only in-place edits are clear in start and
     * removing BLUETOOTH when SCO fails to start.
     */
    private Set<AudioDevice> audioDevices;
    /**
     * Second guard for stop besides amState; true only between a completed start and stop.
     */
    private boolean started;
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;
    /**
     * Set by a transient focus loss, a ringing or off-hook call, or a refused request in start;
     * the focus-gain handlers unmute and re-route only when it is true.
     */
    private boolean isAudioFocusLossTransient;
    /**
     * When true, a focus gain cancels the retry timer, and audioFocusTimeout requests focus again.
     */
    private boolean isAudioFocusLossPermanent;
    /**
     * True while the phone-state thread reports ringing or off-hook; checkingAudioFocusTimeout
     * uses it to choose code 1 or 2.
     */
    private boolean phoneState;
    /**
     * Last focus code sent to the client; reset to 0 by stop and at the end of a successful
     * regainAudioFocus.
     */
    private int focusChanged;
    /**
     * Runnables are kept as fields so the same instance posted by a start method can later be
     * passed to removeCallbacks.
     */
    private final Runnable audioFocusTimeoutRunnable;
    private final Runnable checkingAudioFocusTimeoutRunnable;
    private final Runnable regainAudioFocusAfterCallTimeoutRunnable;

    private AppRTCAudioManager(Context apprtcContext) {
        this.defaultAudioDevice = AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
        this.selectedAudioDevice = AppRTCAudioManager.AudioDevice.NONE;
        this.userSelectedAudioDevice = AppRTCAudioManager.AudioDevice.NONE;
        this.proximitySensor = null;
        this.currentDeviceInUse = AppRTCAudioManager.AudioDevice.NONE;
        this.audioDevices = new HashSet();
        this.isAudioFocusLossTransient = false;
        this.isAudioFocusLossPermanent = false;
        this.phoneState = false;
        this.focusChanged = 0;
        this.audioFocusTimeoutRunnable = new Runnable() {
            public void run() {
                AppRTCAudioManager.this.audioFocusTimeout();
            }
        };
        this.checkingAudioFocusTimeoutRunnable = new Runnable() {
            public void run() {
                AppRTCAudioManager.this.checkingAudioFocusTimeout();
            }
        };
        this.regainAudioFocusAfterCallTimeoutRunnable = new Runnable() {
            public void run() {
                AppRTCAudioManager.this.regainAudioFocusAfterCall();
            }
        };
        Logging.d("AppRTCAudioManager", "ctor begins");
        // Built before the context field is assigned; it receives the context as an argument.
        this.bluetoothManager = AppRTCBluetoothManager.create(apprtcContext, this);

        this.apprtcContext = apprtcContext;
        this.phoneStateThread = new LooperThread();
        // Codes follow the telephony call states, 0 idle, 1 ringing, 2 off-hook, as the log text
        // shows; any other value is ignored.
        this.phoneStateThread.cbPhoneStateChange = new CBPhoneStateChange() {
            public void PhoneStateChange(int state) {
                switch (state) {
                    case 0:
                        AppRTCAudioManager.this.phoneState = false;
                        Logging.d("AppRTCAudioManager", "phone state: CALL_STATE_IDLE");
                        // Focus is not requested at once; regainAudioFocusAfterCall runs after
                        // 1500 ms on the main looper.
                        AppRTCAudioManager.this.startTimerForRegainAudioFocusAfterCall();
                        break;
                    case 1:
                        AppRTCAudioManager.this.phoneState = true;
                        Logging.d("AppRTCAudioManager", "phone state: CALL_STATE_RINGING");
                        // Marking the loss as transient makes a later focus gain unmute; mic and
                        // speaker streams are muted now and the client gets code 1.
                        AppRTCAudioManager.this.isAudioFocusLossTransient = true;
                        WebRtcAudioUtils.setMicStreamMute(true);
                        WebRtcAudioUtils.setSpeakerMute(true);
                        AppRTCAudioManager.this.focusChanged = 1;
                        Logging.d("AppRTCAudioManager", "lost audio focus because of phone call and notify client. focusChanged is " + AppRTCAudioManager.this.focusChanged);
                        AppRTCAudioManager.this.CacheFocusParametersCallback(AppRTCAudioManager.this.focusChanged);
                        break;
                    // Off-hook repeats the ringing handling, so answering a ringing call sends
                    // code 1 a second time.
                    case 2:
                        AppRTCAudioManager.this.phoneState = true;
                        Logging.d("AppRTCAudioManager", "phone state: CALL_STATE_OFFHOOK ");
                        AppRTCAudioManager.this.isAudioFocusLossTransient = true;
                        WebRtcAudioUtils.setMicStreamMute(true);
                        WebRtcAudioUtils.setSpeakerMute(true);
                        AppRTCAudioManager.this.focusChanged = 1;
                        Logging.d("AppRTCAudioManager", "lost audio focus because of phone call and notify client. focusChanged is " + AppRTCAudioManager.this.focusChanged);
                        AppRTCAudioManager.this.CacheFocusParametersCallback(AppRTCAudioManager.this.focusChanged);
                }

            }
        };
        // Kept for registerForeground and unregisterForeground, which start and stop call with it.
        this.application = (Application)apprtcContext.getApplicationContext();
        // Only started and stopped are logged; the other lifecycle hooks do nothing.
        this.activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                Logging.d("AppRTCAudioManager", "now in foreground");
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logging.d("AppRTCAudioManager", "now in background");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        };
        // All three timers run on this main-looper handler, and on API 26+ the focus listener is
        // called on it too.
        this.handler = new Handler(Looper.getMainLooper());
        // "audio" is the value of Context.AUDIO_SERVICE.
        this.audioManager = (AudioManager)apprtcContext.getSystemService("audio");
        // Codes are the AudioManager focus constants named in typeOfChange; only transient loss
        // and the two plain gains change state, the others are only logged.
        this.audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            public void onAudioFocusChange(int focusChange) {
                String typeOfChange = null;
                switch(focusChange) {
                    case -3:
                        typeOfChange = "AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK";
                        break;
                    case -2:
                        typeOfChange = "AUDIOFOCUS_LOSS_TRANSIENT";
                        AppRTCAudioManager.this.isAudioFocusLossTransient = true;
                        // After 1000 ms checkingAudioFocusTimeout sends code 1 or 2 from
                        // phoneState, so a call-state callback arriving just after the loss still
                        // decides the reported cause.
                        AppRTCAudioManager.this.startTimerForCheckingFocus();
                        WebRtcAudioUtils.setMicStreamMute(true);
                        WebRtcAudioUtils.setSpeakerMute(true);
                        Logging.d("AppRTCAudioManager", "onAudioFocusChange: mute mic and speaker on AUDIOFOCUS_LOSS_TRANSIENT event: ");
                        break;
                    case -1:
                        typeOfChange = "AUDIOFOCUS_LOSS";
                        break;
                    case 1:
                        typeOfChange = "AUDIOFOCUS_GAIN";
                        // A gain ends any pending retry posted by startTimer.
                        if (AppRTCAudioManager.this.isAudioFocusLossPermanent) {
                            AppRTCAudioManager.this.isAudioFocusLossPermanent = false;
                            AppRTCAudioManager.this.cancelTimer();
                        }

                        // Unmute and re-route only when this manager had muted for a loss; the
                        // route is recomputed because devices may have changed while focus was
                        // held elsewhere.
                        if (AppRTCAudioManager.this.isAudioFocusLossTransient) {
                            AppRTCAudioManager.this.isAudioFocusLossTransient = false;
                            WebRtcAudioUtils.setMicStreamMute(false);
                            WebRtcAudioUtils.setSpeakerMute(false);
                            Logging.d("AppRTCAudioManager", "onAudioFocusChange: unmute mic and speaker on AUDIOFOCUS_GAIN event: ");
                            AppRTCAudioManager.this.bluetoothManager.updateBluetoothDevice();

                            AppRTCAudioManager.this.updateAudioDeviceState();
                        }

                        // Code 3 is sent on every gain, even when no loss had been recorded.
                        AppRTCAudioManager.this.focusChanged = 3;
                        Logging.d("AppRTCAudioManager", "AUDIOFOCUS_GAIN. Notify client. focusChanged is " + AppRTCAudioManager.this.focusChanged);
                        AppRTCAudioManager.this.CacheFocusParametersCallback(AppRTCAudioManager.this.focusChanged);
                        break;
                    // Handled exactly like AUDIOFOCUS_GAIN.
                    case 2:
                        typeOfChange = "AUDIOFOCUS_GAIN_TRANSIENT";
                        if (AppRTCAudioManager.this.isAudioFocusLossPermanent) {
                            AppRTCAudioManager.this.isAudioFocusLossPermanent = false;
                            AppRTCAudioManager.this.cancelTimer();
                        }

                        if (AppRTCAudioManager.this.isAudioFocusLossTransient) {
                            AppRTCAudioManager.this.isAudioFocusLossTransient = false;
                            WebRtcAudioUtils.setMicStreamMute(false);
                            WebRtcAudioUtils.setSpeakerMute(false);
                            Logging.d("AppRTCAudioManager", "onAudioFocusChange: unmute mic and speaker on AUDIOFOCUS_GAIN_TRANSIENT event: ");
                            AppRTCAudioManager.this.bluetoothManager.updateBluetoothDevice();

                            AppRTCAudioManager.this.updateAudioDeviceState();
                        }

                        AppRTCAudioManager.this.focusChanged = 3;
                        Logging.d("AppRTCAudioManager", " AUDIOFOCUS_GAIN_TRANSIENT. Notify client. focusChanged is " + AppRTCAudioManager.this.focusChanged);
                        AppRTCAudioManager.this.CacheFocusParametersCallback(AppRTCAudioManager.this.focusChanged);
                        break;
                    case 3:
                        typeOfChange = "AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK";
                        break;
                    case 4:
                        typeOfChange = "AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE";
                        break;
                    default:
                        typeOfChange = "AUDIOFOCUS_INVALID";
                }

                Logging.d("AppRTCAudioManager", "onAudioFocusChange: " + typeOfChange + ", isAudioFocusLossTransient: " + AppRTCAudioManager.this.isAudioFocusLossTransient + ", speaker mute: " + WebRtcAudioUtils.getSpeakerMute() + ", microphone mute: " + WebRtcAudioUtils.getMicStreamMute());
            }
        };
        // API 26+ needs an AudioFocusRequest object; stop passes this same object to
        // abandonAudioFocusRequest.
        if (Build.VERSION.SDK_INT >= 26) {
            // Usage 2 is USAGE_VOICE_COMMUNICATION and content type 1 is CONTENT_TYPE_SPEECH.
            this.audioAttributes = (new android.media.AudioAttributes.Builder()).setUsage(2).setContentType(1).build();
            // Builder(2) asks for AUDIOFOCUS_GAIN_TRANSIENT. With delayed gain accepted the
            // request may return 2 (delayed), which focusAudio callers treat as not granted until
            // the listener reports a gain.
            this.audioFocusRequest = (new android.media.AudioFocusRequest.Builder(2)).setAudioAttributes(this.audioAttributes).setAcceptsDelayedFocusGain(true).setOnAudioFocusChangeListener(this.audioFocusChangeListener, this.handler).build();
        }

        // Created here but registered only in start; the headset-plug broadcast is sticky, so
        // registering delivers the current plug state at once.
        this.wiredHeadsetReceiver = new WiredHeadsetReceiver();
        this.amState = AppRTCAudioManager.AudioManagerState.UNINITIALIZED;
        WebRtcAudioUtils.logDeviceInfo("AppRTCAudioManager");
        Logging.d("AppRTCAudioManager", "ctor done. defaultAudioDevice: " + this.defaultAudioDevice);
    }

    /**
     * Codes raised before start or after stop are dropped because audioManagerEvents is null then.
     */
    public void CacheFocusParametersCallback(int focusChanged) {
        if (this.audioManagerEvents != null) {
            this.audioManagerEvents.onAudioFocusTransferred(focusChanged);
        }

    }

    /**
     * If focus is refused nothing changes: mic and speaker stay muted and
     * isAudioFocusLossTransient stays true, so a later gain through the listener does the unmute.
     */
    private void regainAudioFocusAfterCall() {
        if (1 == this.focusAudio()) {
            this.isAudioFocusLossTransient = false;
            this.focusChanged = 3;
            this.CacheFocusParametersCallback(this.focusChanged);
            WebRtcAudioUtils.setMicStreamMute(false);
            WebRtcAudioUtils.setSpeakerMute(false);
            Logging.d("AppRTCAudioManager", "PhoneStateChange. Notify client. focusChanged is " + this.focusChanged);
            Logging.d("AppRTCAudioManager", "PhoneStateChange. Unmute Mic and Speaker after call ends");
            if (this.bluetoothManager != null) {
                this.bluetoothManager.updateBluetoothDevice();

                this.updateAudioDeviceState();
            }
        }

    }

    /**
     * Each call builds a separate manager; the log records the calling thread.
     */
    public static AppRTCAudioManager create(Context context) {
        Logging.d("AppRTCAudioManager", "create" + WebRtcAudioUtils.getThreadInfo());
        return new AppRTCAudioManager(context);
    }

    /**
     * start and stop pair this with unregisterForeground on the same Application.
     */
    public void registerForeground(Application application) {
        application.registerActivityLifecycleCallbacks(this.activityLifecycleCallbacks);
    }

    public void unregisterForeground(Application application) {
        application.unregisterActivityLifecycleCallbacks(this.activityLifecycleCallbacks);
    }

    /**
     * Returns the raw AudioManager result, where 1 is AUDIOFOCUS_REQUEST_GRANTED and every caller
     * tests for exactly 1. Below API 26 it asks for transient focus (duration 2) on the voice-call
     * stream (0) with the same listener.
     */
    public int focusAudio() {
        int result = 0;
        if (Build.VERSION.SDK_INT >= 26) {
            result = this.audioManager.requestAudioFocus(this.audioFocusRequest);
        } else {
            result = this.audioManager.requestAudioFocus(this.audioFocusChangeListener, 0, 2);
        }

        if (result == 1) {
            Logging.d("AppRTCAudioManager", "Audio focus request granted for VOICE_CALL streams");
        } else {
            Logging.e("AppRTCAudioManager", "Audio focus request failed");
        }

        return result;
    }

    /**
     * A call while RUNNING only logs an error. audioMode is applied only where the device guards
     * allow it, and the values saved here are what stop restores.
     */
    public void start(AppRTCAudioManager.AudioManagerEvents audioManagerEvents, int audioMode) {
        Logging.d("AppRTCAudioManager", "start");
        if (this.amState == AppRTCAudioManager.AudioManagerState.RUNNING) {
            Logging.e("AppRTCAudioManager", "AudioManager is already active");
        } else {
            Logging.d("AppRTCAudioManager", "AudioManager starts ...");
            Logging.d("AppRTCAudioManager", "AudioManager starts ...");
            this.audioManagerEvents = audioManagerEvents;
            this.amState = AppRTCAudioManager.AudioManagerState.RUNNING;
            this.phoneStateThread.start();
            // Captured before setMode and setMicrophoneMute below change them, so stop can restore
            // the state from before the call.
            this.savedAudioMode = this.audioManager.getMode();
            this.savedIsSpeakerPhoneOn = this.audioManager.isSpeakerphoneOn();
            this.savedIsMicrophoneMute = this.audioManager.isMicrophoneMute();
            // Initial plug state comes from a device scan; the receiver registered below keeps it
            // current.
            this.hasWiredHeadset = this.hasWiredHeadset();
            // Mode is left untouched where isAndroidSynevel() holds or isNeedCommunication() is
            // false. setAudioDeviceInternal applies the same guard.
            if (!isAndroidSynevel() && isNeedCommunication()) {
                this.audioManager.setMode(audioMode);
            }

            // A refused request counts as a transient loss, so a later AUDIOFOCUS_GAIN unmutes and
            // re-routes; nothing is muted here, the lines below unmute.
            if (1 == this.focusAudio()) {
                this.isAudioFocusLossTransient = false;
            } else {
                this.isAudioFocusLossTransient = true;
            }

            this.setMicrophoneMute(false);
            WebRtcAudioUtils.setMicStreamMute(false);
            WebRtcAudioUtils.setSpeakerMute(false);
            // Reset selections and the device set so the first update computes from scratch rather
            // than keeping a choice from an earlier session.
            this.userSelectedAudioDevice = AppRTCAudioManager.AudioDevice.NONE;
            this.selectedAudioDevice = AppRTCAudioManager.AudioDevice.NONE;
            this.audioDevices.clear();
            // Bluetooth is started before the first update, which reads its availability and
            // state.
            this.bluetoothManager.start();
            this.updateAudioDeviceState();
            this.registerReceiver(this.wiredHeadsetReceiver, new IntentFilter("android.intent.action.HEADSET_PLUG"));
            this.registerForeground(this.application);
            // Set last; stop does nothing until this is true.
            this.started = true;
            Logging.d("AppRTCAudioManager", "start done. Audio mode: " + this.audioManager.getMode());
        }
    }

    /**
     * Synchronized with updateAudioDeviceState. Teardown reverses start and restores the speaker,
     * mic and mode captured there; it does nothing unless start completed and the state is
     * RUNNING.
     */
    public synchronized void stop() {
        if (this.started) {
            Logging.d("AppRTCAudioManager", "stop");
            if (this.amState != AppRTCAudioManager.AudioManagerState.RUNNING) {
                Logging.e("AppRTCAudioManager", "Trying to stop AudioManager in incorrect state: " + this.amState);
            } else {
                this.amState = AppRTCAudioManager.AudioManagerState.UNINITIALIZED;
                this.unregisterReceiver(this.wiredHeadsetReceiver);
                this.unregisterForeground(this.application);
                // Call-state events are stopped before the timers are cancelled; an idle event is
                // what posts the regain timer.
                this.phoneStateThread.requestStop();
                Logging.d("AppRTCAudioManager", "Abandoned phone state listener");
                // All three timers are removed so none can request focus, unmute or notify after
                // teardown.
                this.cancelTimer();
                this.cancelTimerForCheckingFocus();
                this.cancelTimerForRegainAudioFocusAfterCall();
                this.bluetoothManager.stop();
                // Restore the values captured in start.
                this.setSpeakerphoneOn(this.savedIsSpeakerPhoneOn);
                this.setMicrophoneMute(this.savedIsMicrophoneMute);
                this.audioManager.setMode(this.savedAudioMode);
                this.isAudioFocusLossTransient = false;
                this.isAudioFocusLossPermanent = false;
                WebRtcAudioUtils.setMicStreamMute(false);
                WebRtcAudioUtils.setSpeakerMute(false);
                this.focusChanged = 0;
                // The abandon call must use the same request or listener that focusAudio passed to
                // requestAudioFocus.
                if (Build.VERSION.SDK_INT >= 26) {
                    this.audioManager.abandonAudioFocusRequest(this.audioFocusRequest);
                } else {
                    this.audioManager.abandonAudioFocus(this.audioFocusChangeListener);
                }

                Logging.d("AppRTCAudioManager", "Abandoned audio focus request");
                if (this.proximitySensor != null) {
                    this.proximitySensor.stop();
                    this.proximitySensor = null;
                }

                // Cleared so focus codes and device changes after stop are not delivered.
                this.audioManagerEvents = null;
                this.started = false;
                Logging.d("AppRTCAudioManager", "stop done");
            }
        }
    }

    /**
     * If the object is collected while still started, the audio state is torn down and restored
     * here.
     */
    @Override
    public void finalize() throws Throwable {
        if (this.started) {
            this.stop();
        }

        Logging.d("AppRTCAudioManager", "destructor");
    }

    /**
     * Returns a read-only copy, so later updates, which replace audioDevices, do not show through
     * it.
     */
    public Set<AppRTCAudioManager.AudioDevice> getAudioDevices() {
        return Collections.unmodifiableSet(new HashSet(this.audioDevices));
    }

    public AppRTCAudioManager.AudioDevice getSelectedAudioDevice() {
        return this.selectedAudioDevice;
    }

    /**
     * Synchronized; reads the route in use, rebuilds the available set, picks a route, starts or
     * stops Bluetooth SCO to match, and applies and reports the route only when it differs from
     * the one in use.
     */
    public synchronized void updateAudioDeviceState() {
        // Read before any SCO start or stop below, so needBluetoothAudioStart uses the state at
        // entry.
        boolean bluetoothScoAudioConnected = this.bluetoothManager.isScoAudioConnected();
        // Route in use, by priority: SCO on, then speakerphone, then a wired headset, else
        // earpiece.
        if (this.audioManager.isBluetoothScoOn()) {
            this.currentDeviceInUse = AppRTCAudioManager.AudioDevice.BLUETOOTH;
        } else if (this.audioManager.isSpeakerphoneOn()) {
            this.currentDeviceInUse = AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
        } else if (this.hasWiredHeadset) {
            this.currentDeviceInUse = AppRTCAudioManager.AudioDevice.WIRED_HEADSET;
        } else {
            this.currentDeviceInUse = AppRTCAudioManager.AudioDevice.EARPIECE;
        }

        Logging.d("AppRTCAudioManager", "---- updateAudioDeviceState begins: wired headset: " + this.hasWiredHeadset + ", isSpeakerphoneOn: " + this.audioManager.isSpeakerphoneOn() + ", isBluetoothScoOn: " + this.audioManager.isBluetoothScoOn() + ", isScoAudioConnected: " + bluetoothScoAudioConnected + ", internal BT state: " + this.bluetoothManager.getState());
        Logging.d("AppRTCAudioManager", "  Current device status: available: " + this.audioDevices + ", default: " + this.defaultAudioDevice + ", selected: " + this.selectedAudioDevice + ", user selected: " + this.userSelectedAudioDevice + ", current in-use: " + this.currentDeviceInUse);
        // Speakerphone is always available; a wired headset and the earpiece exclude each other.
        // Example: a device without telephony and no headset gives only SPEAKER_PHONE, plus
        // BLUETOOTH if a headset is available.
        HashSet<AppRTCAudioManager.AudioDevice> newAudioDevices = new HashSet();
        newAudioDevices.add(AppRTCAudioManager.AudioDevice.SPEAKER_PHONE);
        if (this.bluetoothManager.isBluetoothHeadsetAvailable()) {
            newAudioDevices.add(AppRTCAudioManager.AudioDevice.BLUETOOTH);
        }

        if (this.hasWiredHeadset) {
            newAudioDevices.add(AppRTCAudioManager.AudioDevice.WIRED_HEADSET);
        } else if (this.hasEarpiece()) {
            newAudioDevices.add(AppRTCAudioManager.AudioDevice.EARPIECE);
        }

        this.audioDevices = newAudioDevices;
        // With a user choice present and the current selection still in the new set, the selection
        // is left as it is.
        if (this.userSelectedAudioDevice != AppRTCAudioManager.AudioDevice.NONE && this.audioDevices.contains(this.selectedAudioDevice)) {
            Logging.w("AppRTCAudioManager", "User selection of audio device is not supported");
        } else if (this.bluetoothManager.getState() != AppRTCBluetoothManager.State.HEADSET_AVAILABLE && this.bluetoothManager.getState() != AppRTCBluetoothManager.State.SCO_CONNECTED && this.bluetoothManager.getState() != AppRTCBluetoothManager.State.SCO_CONNECTING) {
            if (this.hasWiredHeadset) {
                this.selectedAudioDevice = AppRTCAudioManager.AudioDevice.WIRED_HEADSET;
            } else if (this.defaultAudioDevice == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE) {
                this.selectedAudioDevice = AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
            } else {
                this.selectedAudioDevice = AppRTCAudioManager.AudioDevice.EARPIECE;
            }
        } else {
            this.selectedAudioDevice = AppRTCAudioManager.AudioDevice.BLUETOOTH;
        }

        // SCO has to be started when Bluetooth is chosen but its audio link was not up at entry.
        boolean needBluetoothAudioStart = this.selectedAudioDevice == AppRTCAudioManager.AudioDevice.BLUETOOTH && !bluetoothScoAudioConnected;

        // SCO has to be stopped when another route is chosen while the system still has SCO on,
        // such as after the Bluetooth state stops qualifying.
        boolean needBluetoothAudioStop2 = this.selectedAudioDevice != AppRTCAudioManager.AudioDevice.BLUETOOTH && this.audioManager.isBluetoothScoOn();
        Logging.d("AppRTCAudioManager", "Need BT audio: start=" + needBluetoothAudioStart + ", stop=" + needBluetoothAudioStop2 + ", internal BT state=" + this.bluetoothManager.getState());
        if (needBluetoothAudioStop2) {
            this.bluetoothManager.stopScoAudio();
            this.bluetoothManager.updateBluetoothDevice();
        }

        // Fall back to a non-Bluetooth device when SCO audio cannot be started.
        if (needBluetoothAudioStart && !needBluetoothAudioStop2 && !this.bluetoothManager.startScoAudio()) {
            this.audioDevices.remove(AppRTCAudioManager.AudioDevice.BLUETOOTH);
            if (this.hasWiredHeadset) {
                this.selectedAudioDevice = AppRTCAudioManager.AudioDevice.WIRED_HEADSET;
            } else if (this.defaultAudioDevice == AppRTCAudioManager.AudioDevice.SPEAKER_PHONE) {
                this.selectedAudioDevice = AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
            } else {
                this.selectedAudioDevice = AppRTCAudioManager.AudioDevice.EARPIECE;
            }
        }

        // Compared against the route in use, not the previous selection: a changed available set
        // alone sends no event, and a route changed outside this class is put back.
        if (this.currentDeviceInUse != this.selectedAudioDevice) {
            // setAudioDeviceInternal requires the device to be in audioDevices and throws
            // AssertionError otherwise.
            this.setAudioDeviceInternal(this.selectedAudioDevice);
            if (this.audioManagerEvents != null) {
                this.audioManagerEvents.onAudioDeviceChanged(this.selectedAudioDevice, this.audioDevices);
            }
        }

        Logging.d("AppRTCAudioManager", "  Update device status: available: " + this.audioDevices + ", selected: " + this.selectedAudioDevice + ", current in-use: " + this.currentDeviceInUse);
        Logging.d("AppRTCAudioManager", "-- updateAudioDeviceState done. speaker mute: " + WebRtcAudioUtils.getSpeakerMute() + ", microphone mute: " + WebRtcAudioUtils.getMicStreamMute() + ", isSpeakerphoneOn: " + this.audioManager.isSpeakerphoneOn() + ", Audio mode: " + this.audioManager.getMode());
    }

    /**
     * Telephony support is used as the test for a built-in earpiece.
     */
    private boolean hasEarpiece() {
        return this.apprtcContext.getPackageManager().hasSystemFeature("android.hardware.telephony");
    }

    /**
     * Below API 23 this uses isWiredHeadsetOn. From 23 it scans all inputs and outputs (flag 3)
     * and returns true at the first type 3 (wired headset) or 11 (USB device), so USB audio counts
     * as a wired headset.
     */
    private boolean hasWiredHeadset() {
        if (Build.VERSION.SDK_INT < 23) {
            return this.audioManager.isWiredHeadsetOn();
        } else {
            AudioDeviceInfo[] devices = this.audioManager.getDevices(3);

            for (AudioDeviceInfo device : devices) {
                int type = device.getType();
                if (type == 3) {
                    Logging.d("AppRTCAudioManager", "hasWiredHeadset: found wired headset");
                    return true;
                }

                if (type == 11) {
                    Logging.d("AppRTCAudioManager", "hasWiredHeadset: found USB audio device");
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * The device is stored even when it is not available, after an error log.
     * updateAudioDeviceState keeps the current selection while userSelectedAudioDevice is not
     * NONE and that selection is still available.
     */
    public void selectAudioDevice(AppRTCAudioManager.AudioDevice device) {
        if (!this.audioDevices.contains(device)) {
            Logging.e("AppRTCAudioManager", "Can not select " + device + " from available " + this.audioDevices);
        }

        this.userSelectedAudioDevice = device;
        this.updateAudioDeviceState();
    }

    /**
     * EARPIECE falls back to SPEAKER_PHONE without telephony, and values other than SPEAKER_PHONE
     * or EARPIECE keep the old default after an error log. Routing is recomputed in every case.
     */
    public void setDefaultAudioDevice(AppRTCAudioManager.AudioDevice defaultDevice) {
        switch(defaultDevice) {
            case SPEAKER_PHONE:
                this.defaultAudioDevice = defaultDevice;
                break;
            case EARPIECE:
                if (this.hasEarpiece()) {
                    this.defaultAudioDevice = defaultDevice;
                } else {
                    this.defaultAudioDevice = AppRTCAudioManager.AudioDevice.SPEAKER_PHONE;
                }
                break;
            default:
                Logging.e("AppRTCAudioManager", "Invalid default audio device selection");
        }

        Logging.d("AppRTCAudioManager", "setDefaultAudioDevice(device=" + this.defaultAudioDevice + ")");
        this.updateAudioDeviceState();
    }

    /**
     * Applies a route only through the speakerphone switch: every non-speaker route turns it off
     * and leaves the system to route to SCO, wired or earpiece. The device is recorded as selected
     * even after the invalid-selection log.
     */
    private void setAudioDeviceInternal(AppRTCAudioManager.AudioDevice device) {
        Logging.d("AppRTCAudioManager", "setAudioDeviceInternal (device=" + device + ")");

        if (!this.audioDevices.contains(device)) {
            throw new AssertionError("Expected condition to be true");
        }

        switch(device) {
            case SPEAKER_PHONE:
            // Mode 3 is MODE_IN_COMMUNICATION; the same device guards as in start apply.
            if (!isAndroidSynevel() && isNeedCommunication()) {
                this.audioManager.setMode(3);
            }
            this.setSpeakerphoneOn(true);
            break;
            case EARPIECE:
            this.setSpeakerphoneOn(false);
            break;
            case WIRED_HEADSET:
            this.setSpeakerphoneOn(false);
            break;
            case BLUETOOTH:
            this.setSpeakerphoneOn(false);
            break;
            default:
            Logging.e("AppRTCAudioManager", "Invalid audio device selection");
        }

        this.selectedAudioDevice = device;
    }

    /**
     * AudioManager is called only when the state actually changes.
     */
    private void setSpeakerphoneOn(boolean on) {
        boolean wasOn = this.audioManager.isSpeakerphoneOn();
        if (wasOn == on) {
            return;
        }
        this.audioManager.setSpeakerphoneOn(on);
    }

    /**
     * AudioManager is called only when the mute state actually changes.
     */
    private void setMicrophoneMute(boolean on) {
        boolean wasMuted = this.audioManager.isMicrophoneMute();
        if (wasMuted == on) {
            return;
        }
        this.audioManager.setMicrophoneMute(on);
    }

    /**
     * Registered on apprtcContext, so unregisterReceiver must use that same context.
     */
    private void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        this.apprtcContext.registerReceiver(receiver, filter);
    }

    private void unregisterReceiver(BroadcastReceiver receiver) {
        this.apprtcContext.unregisterReceiver(receiver);
    }

    /**
     * Posts audioFocusTimeout after 2000 ms; cancelTimer removes it through the same runnable
     * field.
     */
    private void startTimer() {
        Logging.d("AppRTCAudioManager", "startTimer for audio focus request");
        this.handler.postDelayed(this.audioFocusTimeoutRunnable, 2000L);
    }

    private void startTimerForCheckingFocus() {
        Logging.d("AppRTCAudioManager", "startTimer for checking whether the focus was lost or not");
        this.handler.postDelayed(this.checkingAudioFocusTimeoutRunnable, 1000L);
    }

    private void startTimerForRegainAudioFocusAfterCall() {
        Logging.d("AppRTCAudioManager", "startTimer to regain audio focus after call ends");
        this.handler.postDelayed(this.regainAudioFocusAfterCallTimeoutRunnable, 1500L);
    }

    private void cancelTimer() {
        Logging.d("AppRTCAudioManager", "cancelTimer for audio focus request");
        this.handler.removeCallbacks(this.audioFocusTimeoutRunnable);
    }

    private void cancelTimerForCheckingFocus() {
        Logging.d("AppRTCAudioManager", "cancelTimer for checking whether the focus was lost or not");
        this.handler.removeCallbacks(this.checkingAudioFocusTimeoutRunnable);
    }

    private void cancelTimerForRegainAudioFocusAfterCall() {
        Logging.d("AppRTCAudioManager", "cancelTimer to regain audio focus after call ends");
        this.handler.removeCallbacks(this.regainAudioFocusAfterCallTimeoutRunnable);
    }

    /**
     * Does nothing unless isAudioFocusLossPermanent is set. If the request is granted it clears
     * both loss flags, sends code 3, unmutes and re-routes; otherwise it clears the flag and posts
     * itself again after 2000 ms.
     */
    private void audioFocusTimeout() {
        if (this.isAudioFocusLossPermanent) {
            if (1 == this.focusAudio()) {
                Logging.d("AppRTCAudioManager", "audioFocusTimeout: Regain audio focus. Update audio devices now");
                this.isAudioFocusLossPermanent = false;
                this.isAudioFocusLossTransient = false;
                this.focusChanged = 3;
                Logging.d("AppRTCAudioManager", " focusAudio. Notify client. focusChanged is " + this.focusChanged);
                this.CacheFocusParametersCallback(this.focusChanged);
                WebRtcAudioUtils.setMicStreamMute(false);
                WebRtcAudioUtils.setSpeakerMute(false);
                this.bluetoothManager.updateBluetoothDevice();

                this.updateAudioDeviceState();
            } else {
                this.isAudioFocusLossPermanent = false;
                Logging.d("AppRTCAudioManager", "audioFocusTimeout: Failed to gain audio focus. Will retry in a few seconds ...");
                this.startTimer();
            }

            Logging.d("AppRTCAudioManager", "audioFocusTimeout done: isAudioFocusLossTransient = " + this.isAudioFocusLossTransient + ", isAudioFocusLossPermanent = " + this.isAudioFocusLossPermanent);
        }

    }

    /**
     * Runs 1000 ms after a transient loss and sends code 1 if a call is ringing or off-hook, else
     * 2.
     */
    private void checkingAudioFocusTimeout() {
        if (this.phoneState) {
            this.focusChanged = 1;
            Logging.d("AppRTCAudioManager", "Lost audio focus transient, because here is a phone call.");
            Logging.d("AppRTCAudioManager", "Notify client. focusChanged is " + this.focusChanged);
            this.CacheFocusParametersCallback(this.focusChanged);
        } else {
            this.focusChanged = 2;
            Logging.d("AppRTCAudioManager", "Lost audio focus transient, because other apps got it.");
            Logging.d("AppRTCAudioManager", "Notify client. focusChanged is " + this.focusChanged);
            this.CacheFocusParametersCallback(this.focusChanged);
        }

    }

    /**
     * True while either loss flag is set; a refused request in start counts as a transient loss.
     */
    public boolean getAudioFocusLossState() {
        return this.isAudioFocusLossTransient || this.isAudioFocusLossPermanent;
    }

    /**
     * Retry driven by the client. On success it sends code 3, unmutes, re-routes, then resets
     * focusChanged to 0. On failure only isAudioFocusLossPermanent is cleared, so the mute state
     * and the transient flag stay as they were.
     */
    public boolean regainAudioFocus() {
        if (1 == this.focusAudio()) {
            Logging.d("AppRTCAudioManager", "Regain audio focus. Update audio devices now");
            this.isAudioFocusLossPermanent = false;
            this.isAudioFocusLossTransient = false;
            this.focusChanged = 3;

            Logging.d("AppRTCAudioManager", " regainAudioFocus. Notify client. focusChanged is " + this.focusChanged);
            this.CacheFocusParametersCallback(this.focusChanged);
            WebRtcAudioUtils.setMicStreamMute(false);
            WebRtcAudioUtils.setSpeakerMute(false);
            this.bluetoothManager.updateBluetoothDevice();

            this.updateAudioDeviceState();
            Logging.d("AppRTCAudioManager", "Regain audio focus. Update audio devices OK");
            this.focusChanged = 0;
            return true;
        } else {
            this.isAudioFocusLossPermanent = false;
            Logging.d("AppRTCAudioManager", "Regain audio focus failed. ");
            return false;
        }
    }

    /**
     * Reads the same system property once per substring and returns true at the first of the three
     * that matches.
     */
    private static boolean isAndroidSynevel() {
        return SystemPropertiesProxy.get("ro.cvte.ic").contains("3399") || SystemPropertiesProxy.get("ro.cvte.ic").contains("810") || SystemPropertiesProxy.get("ro.cvte.ic").contains("811");
    }

    /**
     * Returns false only when the lower-cased brand and the lower-cased model both contain the
     * checked strings. Example: a matching brand with a different model gives true, so setMode
     * still runs.
     */
    private static boolean isNeedCommunication() {
        String MANUFACTURER = android.os.Build.BRAND.toLowerCase();
        String MODEL = Build.MODEL.toLowerCase();
        return !MANUFACTURER.contains("xiaomi") || !MODEL.contains("note 3");
    }

    /**
     * Handles the headset-plug broadcasts registered in start; each one overwrites hasWiredHeadset
     * and recomputes routing.
     */
    public class WiredHeadsetReceiver extends BroadcastReceiver {
        /**
         * Values carried in the broadcast's state and microphone extras.
         */
        private static final int STATE_UNPLUGGED = 0;
        private static final int STATE_PLUGGED = 1;
        private static final int HAS_NO_MIC = 0;
        private static final int HAS_MIC = 1;

        private WiredHeadsetReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            // A missing state extra reads as 0, unplugged.
            int state = intent.getIntExtra("state", 0);
            // The microphone extra is only logged; a headset without a mic still counts as
            // plugged.
            int microphone = intent.getIntExtra("microphone", 0);
            String name = intent.getStringExtra("name");
            Logging.d("AppRTCAudioManager", "WiredHeadsetReceiver.onReceive" + WebRtcAudioUtils.getThreadInfo() + ": " + "a=" + intent.getAction() + ", s=" + (state == 0 ? "unplugged" : "plugged") + ", m=" + (microphone == 1 ? "mic" : "no mic") + ", n=" + name + ", sb=" + this.isInitialStickyBroadcast());
            // Only state 1 counts as plugged.
            AppRTCAudioManager.this.hasWiredHeadset = state == 1;
            AppRTCAudioManager.this.updateAudioDeviceState();
        }
    }

}
