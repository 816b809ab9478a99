/*
 * Tracks a Bluetooth headset through Android's HEADSET profile proxy and routes call audio over
 * SCO, keeping one State field that broadcasts, proxy callbacks and a main-thread timer all
 * update. start() gets the default adapter, requests the profile proxy and registers a receiver
 * for headset connection, headset audio and SCO updates. The proxy callback then stores the
 * headset and derives the state from its first connected device. startScoAudio() switches the
 * audio mode, turns SCO on and schedules a check that retries up to MAX_SCO_CONNECTION_ATTEMPTS
 * times before giving up. Many transitions hand the new state to
 * AppRTCAudioManager.updateAudioDeviceState(), and stop() releases what start() acquired.
 */
package altalor.org.webrtc.voiceengine;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.List;
import java.util.Set;

import altalor.org.webrtc.Logging;

public class AppRTCBluetoothManager {
    /**
     * Delay between requesting SCO and checking whether its audio link came up. Each retry waits
     * this long again, so with MAX_SCO_CONNECTION_ATTEMPTS of 2 a failing link is given up after
     * three checks, about 7500 ms.
     */
    private static final int BLUETOOTH_SCO_TIMEOUT_MS = 2500;
    /**
     * Retries allowed after the first SCO start. bluetoothTimeout() compares the counter with this
     * value before incrementing it, so counts of 0 and 1 allow a retry and 2 gives up.
     */
    private static final int MAX_SCO_CONNECTION_ATTEMPTS = 2;
    private static final String TAG = "AppRTCBluetoothManager";
    private int defaultAudioMode;
    private final AudioManager audioManager;
    private BluetoothAdapter bluetoothAdapter;
    private final BroadcastReceiver bluetoothHeadsetReceiver;
    private final BluetoothProfile.ServiceListener bluetoothServiceListener;
    private BluetoothDevice bluetoothDevice;
    private BluetoothHeadset bluetoothHeadset;
    /**
     * UNINITIALIZED means start() has not completed or stop() has run; the listener and the
     * receiver ignore every callback while it holds.
     */
    private State bluetoothState;
    /**
     * Which job the shared timeout runnable performs when it fires. cancelTimer() does not reset
     * it, so it keeps the last scheduled type.
     */
    private AppRTCBluetoothManager.TimerType timerType;
    private final Context apprtcContext;
    private final AppRTCAudioManager apprtcAudioManager;
    /**
     * Bound to the main looper, so bluetoothTimeout() runs on the main thread whichever thread
     * scheduled it.
     */
    private final Handler handler;
    /**
     * Set only at the end of a successful start(); stop() and finalize() skip all cleanup while it
     * is false.
     */
    private boolean started;
    /**
     * Delay before a DELAYED_BT_UPDATE re-reads the headset after a connection broadcast.
     */
    private static final int SCO_CONNECTION_DELAY = 500;
    /**
     * Counts SCO retries in the current connection cycle; reset to 0 by start(), by a successful
     * check and after giving up.
     */
    public int scoConnectionAttempts;
    /**
     * One runnable serves both timer types, so the removeCallbacks in cancelTimer() drops
     * whichever one is pending.
     */
    private final Runnable bluetoothTimeoutRunnable;



    /**
     * Calls stop() only when start() completed, so an instance that was never started has nothing
     * to release.
     */
    public void finalize() throws Throwable {
        if (started) {
            stop();
        }
        Logging.d(TAG, "destructor");
    }

    public AudioManager getAudioManager(Context context) {
        return (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Needs bluetoothAdapter to be set, which start() does first. A true result only means the
     * request was accepted; the proxy itself arrives later through the listener.
     */
    public boolean getBluetoothProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int profile)
    {
        return bluetoothAdapter.getProfileProxy(context, listener, profile);
    }

    public AppRTCBluetoothManager.State getState() {
        return bluetoothState;
    }

    /**
     * Checks the permission for this process's pid and uid against the context given to the
     * constructor; the context argument is not consulted.
     */
    public boolean hasPermission(Context context, String permission) {
        return apprtcContext.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reports only whether the headset proxy lists at least one connected device. Unlike
     * isScoAudioConnected(), it neither looks at SCO nor changes any field.
     */
    public boolean isBluetoothHeadsetAvailable() {
        if ((bluetoothState == State.UNINITIALIZED) || (bluetoothHeadset == null)) {
            return false;
        }

        List<BluetoothDevice> devices = bluetoothHeadset.getConnectedDevices();
        if (devices.isEmpty() == false) {
            Logging.d(TAG, ("There are " + devices.size()) + " connected bluetooth headsets:");
            for (int i = 0; i < devices.size(); ++i) {
                Logging.d(TAG, "    " + i + ": <" +
                        devices.get(i).getName() + ">");
            }
            return true;
        } else {
            Logging.d(TAG, "No connected bluetooth headset");
            return false;
        }
    }

    /**
     * Returns true only when the first connected device is in STATE_CONNECTED, its audio link is
     * connected and AudioManager reports SCO on. As a side effect it refreshes bluetoothDevice,
     * clearing it when nothing is connected. The class-level lock matches the one stop() and the
     * service listener hold while clearing the headset.
     */
    public boolean isScoAudioConnected() {
        synchronized (AppRTCBluetoothManager.class) {
            if ((bluetoothState == State.UNINITIALIZED) || (bluetoothHeadset == null)) {
                return false;
            }

            List<BluetoothDevice> devices = bluetoothHeadset.getConnectedDevices();
            if (devices.isEmpty()) {
                bluetoothDevice = null;
                Logging.d(TAG, "isScoAudioConnected - No connected bluetooth headset");
                return false;
            }

            // Only the first connected device is considered; any others are never used.
            bluetoothDevice = devices.get(0);

            int bluetoothDeviceState = bluetoothHeadset.getConnectionState(bluetoothDevice);
            boolean bluetoothAudioState = bluetoothHeadset.isAudioConnected(bluetoothDevice);

            boolean isScoAudioConnected = (bluetoothDeviceState == BluetoothProfile.STATE_CONNECTED);
            isScoAudioConnected &= bluetoothAudioState;
            isScoAudioConnected &= isScoOn();

            Logging.d(TAG, (("isScoAudioConnected - Connected bluetooth headset: <" +
                    bluetoothDevice.getName()) + ">, BT connection state: ") +
                    (btAdapterStateToString(bluetoothDeviceState) + ", SCO audio on: ") +
                    (isScoOn() + ", Audio connected: ") +
                    (bluetoothAudioState + ", Final SCO audio state: ") + isScoAudioConnected +
                    ", Internal BT state=" + bluetoothState);
            return isScoAudioConnected;
        }
    }

    /**
     * Only logs. The HardwareIds suppression covers reading the adapter and device addresses.
     */
    @SuppressLint({"HardwareIds"})
    public void logBluetoothAdapterInfo(BluetoothAdapter localAdapter) {
        Logging.d(TAG, (((("BluetoothAdapter: enabled=" + localAdapter.isEnabled()) + ", state=") +
                btAdapterStateToString(localAdapter.getState())) + ", name=" + localAdapter.getName()) +
                ", address=" + localAdapter.getAddress());

        Set<BluetoothDevice> pairedDevices = localAdapter.getBondedDevices();
        if (pairedDevices.isEmpty() == false) {
            Logging.d(TAG, "paired devices:");
            for (BluetoothDevice device : pairedDevices) {
                Logging.d(TAG, (" name=" + device.getName()) + ", address=" + device.getAddress());
            }

        }
    }

    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        apprtcContext.registerReceiver(receiver, filter);
    }

    /**
     * The order matters. Preconditions are checked before any field is touched, the proxy is
     * requested before the receiver is registered, and the state leaves UNINITIALIZED only at the
     * end. Any early return leaves the state UNINITIALIZED and started false, so a later start()
     * can try again and stop() does nothing.
     */
    public void start() {
        Logging.d(TAG, "start");
        if (hasPermission(apprtcContext, "android.permission.BLUETOOTH") == false) {
            Logging.w(TAG, ("Process (pid=" + Process.myPid()) + ") lacks BLUETOOTH permission");
            return;
        }
        // Rejects a second start() on a running manager; stop() must reset the state to
        // UNINITIALIZED first.
        if (bluetoothState != State.UNINITIALIZED) {
            Logging.w(TAG, "Invalid internal BT state");
            return;
        }
        // Clears leftovers so the proxy callback and the first SCO checks begin with no device and
        // zero retries.
        bluetoothHeadset = null;
        bluetoothDevice = null;
        scoConnectionAttempts = 0;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            Logging.w(TAG, "Device does not support Bluetooth");
            return;
        }
        if (audioManager.isBluetoothScoAvailableOffCall() == false) {
            Logging.e(TAG, "Bluetooth SCO audio is not available off call");
            return;
        }

        logBluetoothAdapterInfo(bluetoothAdapter);

        // The proxy arrives asynchronously in BluetoothServiceListener.onServiceConnected, which
        // keeps it only once the state set at the end of this method is no longer UNINITIALIZED.
        if (getBluetoothProfileProxy(apprtcContext, bluetoothServiceListener, BluetoothProfile.HEADSET) == false)
        {
            Logging.e(TAG, "BluetoothAdapter.getProfileProxy(HEADSET) failed");
            return;
        }

        IntentFilter bluetoothHeadsetFilter = new IntentFilter();

        // Connection changes schedule a delayed re-read, audio changes drive the SCO state
        // directly, and SCO updates are only logged by the receiver.
        bluetoothHeadsetFilter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        bluetoothHeadsetFilter.addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");
        bluetoothHeadsetFilter.addAction("android.media.ACTION_SCO_AUDIO_STATE_UPDATED");

        registerReceiver(bluetoothHeadsetReceiver, bluetoothHeadsetFilter);
        Logging.d(TAG, ("HEADSET profile state: " + btAdapterStateToString(bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET))));
        Logging.d(TAG, "Bluetooth proxy for headset profile has started");
        // Stays HEADSET_UNAVAILABLE until the proxy callback finds a connected device through
        // updateBluetoothDevice().
        bluetoothState = State.HEADSET_UNAVAILABLE;
        started = true;
        Logging.d(TAG, "start done");
    }

    /**
     * Accepted only from HEADSET_AVAILABLE, SCO_CONNECTING or SCO_CONNECTED. If SCO audio is
     * already fully connected it just records SCO_CONNECTED. Otherwise it sets communication mode,
     * starts SCO, moves to SCO_CONNECTING and arms a CHECK_SCO_CONNECTION timer, whose outcome
     * bluetoothTimeout() or an AUDIO_STATE_CHANGED broadcast decides. It is also the retry path
     * for both of those.
     */
    public synchronized boolean startScoAudio() {
        // Queried first because it also refreshes bluetoothDevice, and its result decides the
        // early return below.
        boolean isScoAudioConnected = isScoAudioConnected();
        Logging.d(TAG, (((((((((".... startScoAudio begins: internal BT state=" + bluetoothState) + ", attempts: ") + scoConnectionAttempts) + ", isSpeakerphoneOn = ") + audioManager.isSpeakerphoneOn()) +
                ", isBluetoothScoOn: ") + (isScoOn())) +
                ", isScoAudioConnected: ") + isScoAudioConnected));

        if ((bluetoothState != State.HEADSET_AVAILABLE) &&
                (bluetoothState != State.SCO_CONNECTING) &&
                (bluetoothState != State.SCO_CONNECTED)) {
            Logging.w(TAG, ("!!! Unexpected internal bluetooth state, bluetoothState = " + bluetoothState));
            return false;
        }

        if (isScoAudioConnected) {
            Logging.w(TAG, "!!! Unexpected situation. Bluetooth SCO audio is already connected");
            bluetoothState = State.SCO_CONNECTED;
            return true;
        }

        // SCO_CONNECTED without a live audio link means the recorded state is stale, so it is
        // moved back to SCO_CONNECTING and SCO is started again.
        if (bluetoothState == State.SCO_CONNECTED) {
            bluetoothState = State.SCO_CONNECTING;
            Logging.w(TAG, "!!! Unexpected situation. Force to start SCO audio again");
        }

        Logging.d(TAG, "Starting Bluetooth SCO and waits for ACTION_AUDIO_STATE_CHANGED...");
        // The mode is switched before startBluetoothSco() and the timer is armed last, so the
        // check is timed from the moment SCO was requested.
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

        audioManager.startBluetoothSco();
        audioManager.setBluetoothScoOn(true);
        bluetoothState = State.SCO_CONNECTING;
        startTimer(TimerType.CHECK_SCO_CONNECTION);

        Logging.d(TAG, (".. startScoAudio done: internal internal BT state: " + bluetoothState) + ", SCO is on: " + isScoOn());
        return true;
    }

    /**
     * Does nothing unless start() completed. SCO is stopped first so the audio mode is restored.
     * The receiver is unregistered and the timer cancelled before the proxy is closed, so no
     * broadcast or timeout runs against a cleared headset.
     */
    public synchronized void stop() {
        if (!started) {
            return;
        }
        Logging.d(TAG, "stop: internal BT state=" + bluetoothState);
        if (bluetoothAdapter == null) {
            return;
        }
        stopScoAudio();

        // Guards unregisterReceiver(), which throws for a receiver that is not registered.
        if (bluetoothState == State.UNINITIALIZED) {
            return;
        }

        unregisterReceiver(bluetoothHeadsetReceiver);

        cancelTimer();
        // Same class-level lock as isScoAudioConnected() and the service listener, which read or
        // clear these fields.
        synchronized (AppRTCBluetoothManager.class) {
            if (bluetoothHeadset != null) {
                bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
                bluetoothHeadset = null;
            }
            bluetoothAdapter = null;
            bluetoothDevice = null;
            bluetoothState = State.UNINITIALIZED;
        }
        started = false;
        Logging.d(TAG, "stop done");
    }

    /**
     * Acts only in SCO_CONNECTING or SCO_CONNECTED, so repeated calls, or calls with no SCO
     * session, leave the audio mode untouched. It cancels a pending SCO check, turns SCO off and
     * leaves SCO_DISCONNECTING. A later AUDIO_STATE_CHANGED broadcast or updateBluetoothDevice()
     * moves the state on.
     */
    public synchronized void stopScoAudio() {
        Logging.d(TAG, "stopScoAudio: internal BT state=" + bluetoothState + ", SCO is on: " + isScoOn());
        if ((bluetoothState == State.SCO_CONNECTING) ||
                (bluetoothState == State.SCO_CONNECTED)) {
            cancelTimer();

            // defaultAudioMode is captured by this instance's constructor, so another instance
            // cannot overwrite the value restored here.
            audioManager.setMode(defaultAudioMode);
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            bluetoothState = State.SCO_DISCONNECTING;
            Logging.d(TAG, "stopScoAudio done: internal BT state=" + bluetoothState + ", SCO is on: " + isScoOn());
        }
    }

    public void unregisterReceiver(BroadcastReceiver receiver) {
        apprtcContext.unregisterReceiver(receiver);
    }

    /**
     * Rebuilds the state from the proxy. No connected device gives HEADSET_UNAVAILABLE. Otherwise
     * the first device gives HEADSET_AVAILABLE, raised to SCO_CONNECTED only when it is connected,
     * its audio link is up and SCO is on. It overwrites any previous state, SCO_CONNECTING
     * included, and does nothing while uninitialized or before the proxy arrives.
     */
    public synchronized void updateBluetoothDevice() {
        Logging.d(TAG, "**** updateBluetoothDevice begins");
        if ((bluetoothState == State.UNINITIALIZED) || (bluetoothHeadset == null)) {
            return;
        }

        List<BluetoothDevice> devices = bluetoothHeadset.getConnectedDevices();
        if (devices.isEmpty()) {
            bluetoothDevice = null;
            bluetoothState = State.HEADSET_UNAVAILABLE;
            Logging.d(TAG, "No connected bluetooth headset");
        } else {
            bluetoothDevice = devices.get(0);
            bluetoothState = State.HEADSET_AVAILABLE;

            int bluetoothDeviceState = bluetoothHeadset.getConnectionState(bluetoothDevice);
            boolean bluetoothAudioState = bluetoothHeadset.isAudioConnected(bluetoothDevice);

            if ((bluetoothDeviceState == BluetoothProfile.STATE_CONNECTED) && bluetoothAudioState && isScoOn()) {
                bluetoothState = State.SCO_CONNECTED;
            }
            Logging.d(TAG, ((((("Connected bluetooth headset: name: <" +
                    bluetoothDevice.getName()) + ">, BT connection state: ") +
                    btAdapterStateToString(bluetoothDeviceState)) +
                    ", SCO audio on: " + isScoOn()) +
                    ", Audio connected: " + bluetoothAudioState) +
                    ", Internal BT state=" + bluetoothState);
        }
        Logging.d(TAG, "** updateBluetoothDevice done: internal BT state=" + bluetoothState);
    }

    /**
     * Runs on the main thread when the shared timer fires and does the job recorded in timerType.
     * DELAYED_BT_UPDATE re-reads the device and notifies the audio manager. CHECK_SCO_CONNECTION,
     * acted on only while SCO_CONNECTING, records success, retries through startScoAudio(), or
     * after too many attempts stops SCO and reports SCO_DISCONNECTED. With no connected device it
     * reports HEADSET_UNAVAILABLE.
     */
    private synchronized void bluetoothTimeout() {
        Logging.d(TAG, (((("++++ bluetoothTimeout begins: internal BT state=" + bluetoothState) + ", attempts: ") +
                scoConnectionAttempts) + ", isBluetoothScoOn: " + isScoOn()) +
                ", isSpeakerphoneOn: " + audioManager.isSpeakerphoneOn() +
                ", Timer Type: " + timerType + ", audioFocusLossState: " +
                apprtcAudioManager.getAudioFocusLossState());

        // INVALID is the value set by the constructor, so a run before any timer was started does
        // nothing.
        if (timerType == TimerType.INVALID) {
            return;
        }

        // Removes any other pending post of the shared runnable so the job below runs once.
        cancelTimer();

        // While audio focus is lost the job is dropped; nothing here schedules it again.
        if ((true == apprtcAudioManager.getAudioFocusLossState())) {
            Logging.d(TAG, "Audio focus is lost, Abort the task.");
            return;
        }

        if (timerType == TimerType.DELAYED_BT_UPDATE) {
            updateBluetoothDevice();
            updateAudioDeviceState();
        } else if (timerType == TimerType.CHECK_SCO_CONNECTION) {
            if (bluetoothState != State.SCO_CONNECTING) {
                return;
            }

            if (bluetoothHeadset == null) {
                return;
            }

            List<BluetoothDevice> connectedDevices = bluetoothHeadset.getConnectedDevices();
            if (connectedDevices.size() > 0) {
                bluetoothDevice = connectedDevices.get(0);
                boolean scoConnected = false;
                if (bluetoothHeadset.isAudioConnected(bluetoothDevice)) {
                    Logging.d(TAG, "SCO connected with <" + bluetoothDevice.getName() + ">");
                    scoConnected = true;
                } else {
                    Logging.d(TAG, "SCO is not connected with <" + bluetoothDevice.getName() + ">");
                }
                if (scoConnected) {
                    scoConnectionAttempts = 0;
                    bluetoothState = State.SCO_CONNECTED;
                } else {
                    // Worked example: the first startScoAudio() leaves the count at 0. The first
                    // failed check raises it to 1 and retries, and the second raises it to 2 and
                    // retries. The third check finds 2 not below 2 and gives up.
                    if (scoConnectionAttempts < MAX_SCO_CONNECTION_ATTEMPTS) {
                        // A retry is made only while the headset profile is still connected.
                        // Otherwise no new check is posted and the state stays SCO_CONNECTING.
                        if (bluetoothHeadset.getConnectionState(bluetoothDevice) ==
                                BluetoothProfile.STATE_CONNECTED) {
                            scoConnectionAttempts += 1;
                            // startScoAudio() re-arms the CHECK_SCO_CONNECTION timer, which is how
                            // the next check gets scheduled.
                            startScoAudio();
                        }
                    } else {
                        Logging.w(TAG, "!!! Reaches maximum SCO connection attempts. Give up");
                        // stopScoAudio() leaves SCO_DISCONNECTING, which is replaced with
                        // SCO_DISCONNECTED before the audio manager is told.
                        stopScoAudio();
                        scoConnectionAttempts = 0;
                        bluetoothState = State.SCO_DISCONNECTED;
                        updateAudioDeviceState();
                    }
                }
            } else {
                bluetoothDevice = null;
                bluetoothState = State.HEADSET_UNAVAILABLE;
                Logging.e(TAG, "No BT headset is available");
                updateAudioDeviceState();
            }
        }
        Logging.d(TAG, "++ bluetoothTimeout done: internal BT state=" + bluetoothState);
    }

    /**
     * Removes pending posts of the shared runnable but leaves timerType unchanged.
     */
    private synchronized void cancelTimer() {
        Logging.d(TAG, "cancelTimer for bluetooth connection");
        handler.removeCallbacks(bluetoothTimeoutRunnable);
    }

    /**
     * Factory that logs the calling thread, then constructs.
     */
    public static AppRTCBluetoothManager create(Context context, AppRTCAudioManager audioManager) {
        Logging.d(TAG, ("create" + WebRtcAudioUtils.getThreadInfo()));
        return new AppRTCBluetoothManager(context, audioManager);
    }

    private boolean isScoOn() {
        return audioManager.isBluetoothScoOn();
    }

    /**
     * Builds the listener, receiver, runnable and main-looper handler that start() and the timer
     * depend on. No Bluetooth work happens until start().
     */
    public AppRTCBluetoothManager(Context context, AppRTCAudioManager audioManager) {
        this.timerType = TimerType.INVALID;
        this.started = false;

        // Calls bluetoothTimeout() for every timer type; that method reads timerType to decide the
        // job.
        this.bluetoothTimeoutRunnable = new Runnable(){
            public void run() {
                bluetoothTimeout();
            }
        };

        Logging.d(TAG, "ctor begins");
        this.apprtcContext = context;
        this.apprtcAudioManager = audioManager;
        this.audioManager = getAudioManager(context);
        defaultAudioMode = this.audioManager.getMode();
        this.bluetoothState = State.UNINITIALIZED;
        this.bluetoothServiceListener = new AppRTCBluetoothManager.BluetoothServiceListener();
        this.bluetoothHeadsetReceiver = new AppRTCBluetoothManager.BluetoothHeadsetBroadcastReceiver();

        this.handler = new Handler(Looper.getMainLooper());
        Logging.d(TAG, "ctor done");
    }

    /**
     * Turns either a headset connection state or an adapter power state into log text, because
     * callers pass both kinds. Unknown values give INVALID.
     */
    private String btAdapterStateToString(int state) {
        switch (state) {
            case 0:
                return "BT_HEADSET_DISCONNECTED";
            case 1:
                return "BT_HEADSET_CONNECTING";
            case 2:
                return "BT_HEADSET_CONNECTED";
            case 3:
                return "BT_HEADSET_DISCONNECTING";
            case 10:
                return "Adapter_STATE_OFF";
            case 11:
                return "Adapter_STATE_TURNING_ON";
            case 12:
                return "Adapter_STATE_ON";
            case 13:
                return "Adapter_STATE_TURNING_OFF";
        }
        return "INVALID";
    }

    /**
     * Turns either the headset audio-state extra or the AudioManager SCO-state extra into log
     * text, so the same name appears under two numeric ranges. Anything else gives INVALID.
     */
    private String scoAudioStateToString(int state) {
        switch (state) {
            case 0:
                return "SCO_AUDIO_DISCONNECTED";
            case 1:
                return "SCO_AUDIO_CONNECTED";
            case 2:
                return "SCO_AUDIO_CONNECTING";
            case 10:
                return "SCO_AUDIO_DISCONNECTED";
            case 11:
                return "SCO_AUDIO_CONNECTING";
            case 12:
                return "SCO_AUDIO_CONNECTED";
            case -1:
                return "SCO_AUDIO_ERROR";
        }
        return "INVALID";
    }

    /**
     * CHECK_SCO_CONNECTION always posts with the 2500 ms timeout. DELAYED_BT_UPDATE posts with the
     * 500 ms delay unless a check for a connection in progress is pending, so a connection
     * broadcast cannot overwrite timerType and turn that check into a plain update. INVALID posts
     * nothing.
     */
    private synchronized void startTimer(TimerType type) {
        Logging.d(TAG, ("startTimer for bluetooth connection. Type: " + type));

        if (type == TimerType.CHECK_SCO_CONNECTION) {
            // timerType is set before posting, so the run sees the matching type.
            this.timerType = type;
            this.handler.postDelayed(this.bluetoothTimeoutRunnable, BLUETOOTH_SCO_TIMEOUT_MS);
        } else if (type == TimerType.DELAYED_BT_UPDATE) {
            // A pending SCO check is kept; it reads the connected devices itself.
            if ((this.timerType == TimerType.CHECK_SCO_CONNECTION) && (bluetoothState == State.SCO_CONNECTING)) {
                return;
            }
            this.timerType = type;
            this.handler.postDelayed(this.bluetoothTimeoutRunnable, SCO_CONNECTION_DELAY);
        }
    }

    /**
     * Forwards to the owning AppRTCAudioManager; called after transitions that change which device
     * is usable.
     */
    private synchronized void updateAudioDeviceState() {
        Logging.d(TAG, "updateAudioDeviceState");
        apprtcAudioManager.updateAudioDeviceState();
    }

    /**
     * \if ENGLISH
     * @enum Bluetooth connection state
     * \else
     * @enum Bluetooth 连接状态
     * \endif
     *
     */
    public static enum State
    {
        /**  \if ENGLISH uninitiated \else 未初始化 \endif */
        UNINITIALIZED,
        /**  \if ENGLISH error \else 错误 \endif */
        ERROR,
        /**  \if ENGLISH headset unavailable \else 耳机不可用 \endif */
        HEADSET_UNAVAILABLE,
        /**  \if ENGLISH headset available \else 耳机可用 \endif */
        HEADSET_AVAILABLE,
        /**  \if ENGLISH bluetooth disconnecting \else 蓝牙断开中 \endif */
        SCO_DISCONNECTING,
        /**  \if ENGLISH bluetooth connecting \else 蓝牙连接中 \endif */
        SCO_CONNECTING,
        /**  \if ENGLISH bluetooth connected \else 蓝牙已连接 \endif */
        SCO_CONNECTED,
        /**  \if ENGLISH bluetooth disconnected \else 蓝牙连接断开 \endif */
        SCO_DISCONNECTED;
        private State() {}
    }

    /**
     * Job of the shared timeout runnable. INVALID means no timer has been started since
     * construction.
     */
    public static enum TimerType
    {
        INVALID,  DELAYED_BT_UPDATE, CHECK_SCO_CONNECTION;
        private TimerType() {}
    }

    /**
     * Receives the HEADSET profile proxy requested in start(). Both callbacks ignore other
     * profiles and do nothing while uninitialized.
     */
    public class BluetoothServiceListener
            implements BluetoothProfile.ServiceListener
    {
        private BluetoothServiceListener() {}

        public void onServiceConnected(int profile, BluetoothProfile proxy)
        {
            if (profile != BluetoothProfile.HEADSET) {
                return;
            }

            if (bluetoothState == State.UNINITIALIZED) {
                return;
            }

            Logging.d(TAG, "BluetoothServiceListener.onServiceConnected: internal BT state=" + bluetoothState);
            // The headset must be stored before updateBluetoothDevice(), which returns early while
            // it is null.
            bluetoothHeadset = ((BluetoothHeadset)proxy);
            Logging.d(TAG, "onServiceConnected done: internal BT state=" + bluetoothState);
            updateBluetoothDevice();
            updateAudioDeviceState();
        }

        public void onServiceDisconnected(int profile)
        {
            if (profile != BluetoothProfile.HEADSET) {
                return;
            }

            if (bluetoothState == State.UNINITIALIZED) {
                return;
            }
            Logging.d(TAG, "BluetoothServiceListener.onServiceDisconnected: internal BT state=" + bluetoothState);
            // SCO is stopped before the headset is cleared so the audio mode is restored;
            // stopScoAudio() does not use the headset.
            stopScoAudio();
            synchronized (AppRTCBluetoothManager.class) {
                bluetoothHeadset = null;
                bluetoothDevice = null;
                bluetoothState = State.HEADSET_UNAVAILABLE;
            }

            updateAudioDeviceState();
            Logging.d(TAG, "onServiceDisconnected done: internal BT state=" + bluetoothState);
        }
    }


    /**
     * Handles the three actions registered in start(). Connection changes schedule a delayed
     * re-read rather than acting at once, audio changes move the SCO state directly, and SCO
     * updates are only logged. Several branches are skipped while audio focus is lost.
     */
    public class BluetoothHeadsetBroadcastReceiver extends BroadcastReceiver
    {
        private BluetoothHeadsetBroadcastReceiver()
        {
        }

        public void onReceive(Context context, Intent intent) {
            if (AppRTCBluetoothManager.this.bluetoothState == AppRTCBluetoothManager.State.UNINITIALIZED) {
                return;
            }

            String action = intent.getAction();
            int state;
            if (action.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
                // A missing extra falls back to the default passed here.
                state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 0);

                Logging.d(AppRTCBluetoothManager.TAG, (((("BluetoothHeadsetBroadcastReceiver.onReceive: " +
                        "action: ACTION_CONNECTION_STATE_CHANGED, ") +
                        "state: " + AppRTCBluetoothManager.this.btAdapterStateToString(state)) +
                        ", sticky: " + isInitialStickyBroadcast()) +
                        ", internal BT state: " + AppRTCBluetoothManager.this.bluetoothState));

                if (state == BluetoothProfile.STATE_CONNECTED) {
                    if (apprtcAudioManager.getAudioFocusLossState() == false)
                        startTimer(AppRTCBluetoothManager.TimerType.DELAYED_BT_UPDATE);
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    if (apprtcAudioManager.getAudioFocusLossState() == false) {
                        // On disconnect SCO is stopped at once and the state marked
                        // SCO_DISCONNECTED; the delayed update then derives the state again from
                        // the proxy.
                        stopScoAudio();
                        bluetoothState = State.SCO_DISCONNECTED;
                        startTimer(AppRTCBluetoothManager.TimerType.DELAYED_BT_UPDATE);
                    }
                }
            } else if (action.equals("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED")) {
                state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", 10);

                Logging.d(AppRTCBluetoothManager.TAG, (("BluetoothHeadsetBroadcastReceiver.onReceive - " +
                        "action: ACTION_AUDIO_STATE_CHANGED, ") +
                        "state: " + AppRTCBluetoothManager.this.scoAudioStateToString(state) +
                        ", sticky:" + isInitialStickyBroadcast() +
                        ", internal BT state: " + AppRTCBluetoothManager.this.bluetoothState));
                if (state == BluetoothHeadset.STATE_AUDIO_CONNECTED) {
                    // The audio link is up, so the pending SCO check is no longer needed.
                    AppRTCBluetoothManager.this.cancelTimer();
                    if (AppRTCBluetoothManager.this.bluetoothState != AppRTCBluetoothManager.State.SCO_CONNECTING) {
                        Logging.w(AppRTCBluetoothManager.TAG, "!!! Unexpected internal bluetooth state, not State.SCO_CONNECTING");
                    }

                    // The link counts as SCO_CONNECTED only if AudioManager also reports SCO on;
                    // otherwise SCO is requested again.
                    if (true == isScoOn()) {
                        bluetoothState = State.SCO_CONNECTED;
                        Logging.d(AppRTCBluetoothManager.TAG, ">>> Bluetooth audio SCO is now connected.");
                    } else if (apprtcAudioManager.getAudioFocusLossState() == false) {
                        Logging.d(AppRTCBluetoothManager.TAG, "!!! Unexpected situation. Force to start SCO audio again. isSpeakerphoneOn = " + audioManager.isSpeakerphoneOn() + ", isBluetoothScoOn = " + isScoOn());
                        startScoAudio();
                    }
                } else if (state == BluetoothHeadset.STATE_AUDIO_CONNECTING) {
                    bluetoothState = State.SCO_CONNECTING;
                    Logging.d(AppRTCBluetoothManager.TAG, ">>> Bluetooth audio SCO is now connecting...");
                } else if (state == BluetoothHeadset.STATE_AUDIO_DISCONNECTED) {
                    // The initial sticky broadcast is the last value sent before registration, not
                    // a new change, so it must not overwrite the state.
                    if (isInitialStickyBroadcast() == true) {
                        Logging.d(AppRTCBluetoothManager.TAG, "Ignore STATE_AUDIO_DISCONNECTED initial sticky broadcast.");
                        return;
                    }

                    if (apprtcAudioManager.getAudioFocusLossState() == false) {
                        Logging.d(AppRTCBluetoothManager.TAG, ">>> Bluetooth audio SCO is now disconnected.");
                        bluetoothState = State.SCO_DISCONNECTED;
                        updateAudioDeviceState();
                    }
                }

            } else if (action.equals("android.media.ACTION_SCO_AUDIO_STATE_UPDATED")) {
                // Logged only; this action never changes the state.
                state = intent.getIntExtra("android.media.extra.SCO_AUDIO_STATE", -1);

                Logging.d(AppRTCBluetoothManager.TAG, (("BluetoothHeadsetBroadcastReceiver.onReceive - " +
                        "action: ACTION_SCO_AUDIO_STATE_UPDATED, ") +
                        "state: " + AppRTCBluetoothManager.this.scoAudioStateToString(state) + ", ") +
                        "sticky:" + isInitialStickyBroadcast() + ", internal BT state: " + AppRTCBluetoothManager.this.bluetoothState);
            }

            Logging.d(AppRTCBluetoothManager.TAG, "onReceive done: internal BT state: " + AppRTCBluetoothManager.this.bluetoothState);
        }
    }
}
