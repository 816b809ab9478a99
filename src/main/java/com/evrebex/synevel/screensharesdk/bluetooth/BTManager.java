/*
 * Manages a Bluetooth audio link from this phone to the remote device whose MAC address the
 * screen-share session publishes in its device properties. connect() checks the MAC and then
 * either goes straight to pairOrConnect or starts discovery under a timeout. pairOrConnect first
 * obtains an A2DP or HEADSET profile proxy, then bonds the device if it is not bonded, then asks
 * the proxy to connect through reflection. A registered BtReceiver feeds scan, bond and connection
 * events back into the listeners here; these advance the shared volatile mBluetoothState and
 * report to BlueToothListener. One main-looper Handler carries the timeouts, and each new timeout
 * clears every pending callback on it first. A successful connection also sends a silent HTTP
 * notification to the session host, and media volume is forced to 20 or 0 while muted mirroring
 * records audio.
 */
package com.evrebex.synevel.screensharesdk.bluetooth;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresPermission;

import com.evrebex.synevel.mobile.protocol.helpers.SharedPreferenceHelper;
import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.callback.IManager;
import com.evrebex.synevel.screensharesdk.common.net.ApiService;
import com.evrebex.synevel.screensharesdk.common.net.ResponseData;
import com.evrebex.synevel.screensharesdk.common.utils.AudioUtil;
import com.evrebex.synevel.screensharesdk.common.utils.MacUtil;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.common.utils.ReflectUtils;
import com.evrebex.synevel.screensharesdk.mirror.audio.MirrorAudioManager;
import com.google.gson.JsonObject;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Set;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 蓝牙连接工具类.
 */

public class BTManager implements IManager {

    /**
     * Property key under which the session's device info holds the target Bluetooth MAC;
     * initMacAddress reads it.
     */
    public static final String DEVICE_OFFER_KEY_BLUETOOTH = "BluetoothMacAddress";
    private static final String HTTP_SCHEME = "http";
    /**
     * Port of the notification URL built in notifyConnect; the host is the connect manager's IP.
     */
    private static final int PORT = 7434;
    /**
     * Time allowed, in milliseconds (15 s), for discovery, for getting the profile proxy and for
     * connecting an already bonded device.
     */
    private static final int WAITING_TIMEOUT = 15 * 1000;
    /**
     * Longer limit (60 s) used by pairOrConnect when the device is not yet bonded and createBond
     * has to run.
     */
    private static final int PAIR_WAITING_TIMEOUT = 60 * 1000;
    private boolean mIsRegister = false;
    /**
     * Volatile because broadcast callbacks, handler runnables and the synchronized
     * connect/disconnect methods all read and write it.
     */
    private volatile BluetoothState mBluetoothState = BluetoothState.NONE;
    private BluetoothDevice mCurrentDevice;
    private String mCurrentDeviceMac;
    private BlueToothListener mBTListener;
    private BluetoothAdapter mBluetoothAdapter;
    private Context mContext;
    private Handler mHandler;
    private BluetoothProfile mBluetoothProfile;
    private BtReceiver mBtReceiver;
    /**
     * Set by cancelConnect and cleared only when connect starts a new search; it suppresses the
     * CONNECT_TIMEOUT failure and stops pairOrConnect from starting a bond.
     */
    private volatile boolean mCancelConnectPos = false;
    private ApiService mApiService;
    /**
     * Built on the first notifyConnect and reused afterwards, together with mNotifyUrl and
     * mApiService, so later calls send the same session id and adapter name.
     */
    private RequestBody mRequestBody;
    private String mNotifyUrl;
    private String TAG = this.getClass().getSimpleName();
    /**
     * Profile id reported by onServiceConnected; destroy needs it to close the proxy.
     */
    private int mProfile;

    /**
     * Reacts to connection events for the device whose address equals mCurrentDeviceMac and
     * ignores events for any other device.
     */
    private BtReceiver.ConnectListener mConnectListener = new BtReceiver.ConnectListener() {
        @Override
        public void connectSuccess(BluetoothDevice device) {
            RLog.i(TAG, "connectSuccess device mac: " + device);
            if (device == null || !device.getAddress().equals(mCurrentDeviceMac)) {
                return;
            }

            // The notification goes out on every matching connect. The listener is told only when
            // this class started the attempt (state CONNECTING); otherwise the state is just
            // marked CONNECTED.
            notifyConnect();
            if (mBluetoothState == BluetoothState.CONNECTING) {
                onConnected();
            } else {
                mBluetoothState = BluetoothState.CONNECTED;
            }

            // While isResetVoice holds, media volume is raised to 20 when the link comes up; the
            // disconnect and pair-failure paths set it back to 0.
            if (isResetVoice() && AudioUtil.getMediaVolume(mContext) != 20 && mHandler != null) {
                AudioUtil.setMediaVolume(mContext, 20);
            }
        }

        @Override
        public void disconnected(BluetoothDevice device) {
            RLog.i(TAG, "disconnected");
            if (device == null || !device.getAddress().equals(mCurrentDeviceMac)) {
                return;
            }

            // A drop while DISCONNECTING is expected and stays silent, a drop while CONNECTING
            // counts as CONNECT_ERROR, and a drop while CONNECTED is reported as a disconnect. A
            // drop in any other state changes nothing.
            if (mBluetoothState == BluetoothState.DISCONNECTING) {
                mBluetoothState = BluetoothState.DISCONNECTED;

            } else if (mBluetoothState == BluetoothState.CONNECTING) {
                onFailed(ErrorCode.CONNECT_ERROR);

            } else if (mBluetoothState == BluetoothState.CONNECTED) {
                onDisconnected();
            }

            if (isResetVoice() && AudioUtil.getMediaVolume(mContext) > 0 && mHandler != null) {
                AudioUtil.setMediaVolume(mContext, 0);
                // 延迟后再次设置静音.
                mHandler.postDelayed(() -> {
                    if (mContext != null) {
                        AudioUtil.setMediaVolume(mContext, 0);
                    }
                }, 100);
            }
        }
    };

    /**
     * Receives bond results. A successful bond re-enters pairOrConnect, which now finds the device
     * bonded and asks the profile to connect.
     */
    private BtReceiver.PairListener mPairListener = new BtReceiver.PairListener() {
        @Override
        public void paired(BluetoothDevice device) {
            if (mContext == null || device == null || !device.getAddress().equals(mCurrentDeviceMac)) {
                return;
            }
            mCurrentDevice = device;
            pairOrConnect();
        }

        @Override
        public void pairFailed(BluetoothDevice device) {
            RLog.i(TAG, "pairFailed :" + device.getName());
            // A failed bond is reported only for the target device and only while this class is
            // waiting on a bond (state PAIRING).
            if (device.getAddress().equals(mCurrentDeviceMac) && mBluetoothState == BluetoothState.PAIRING) {
                onFailed(ErrorCode.PAIR_ERROR);
            }

            if (isResetVoice() && AudioUtil.getMediaVolume(mContext) > 0 && mHandler != null) {
                AudioUtil.setMediaVolume(mContext, 0);
                // 延迟后再次设置静音.
                mHandler.postDelayed(() -> {
                    if (mContext != null) {
                        AudioUtil.setMediaVolume(mContext, 0);
                    }
                }, 100);
            }
        }

        @Override
        public void pairing(BluetoothDevice device) {
            if (device != null) {
                RLog.i(TAG, "pairing " + device.getName());
            }
        }
    };

    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public BTManager() {
        // The application context is used so that the receiver and the profile proxy are not tied
        // to an activity's lifetime.
        mContext = ScreenShare.getInstance().getContext().getApplicationContext();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Main-looper handler, so timeout runnables and the listener calls they trigger run on the
        // main thread.
        mHandler = new Handler(Looper.getMainLooper());
        // Registers the receiver and sets the starting state from the current connection.
        init();
    }

    /**
     * html连接结果通知静默请求
     */
    private void notifyConnect() {
        try {
            if (TextUtils.isEmpty(mNotifyUrl)) {
                HttpUrl httpUrl = new HttpUrl.Builder()
                        .host(ScreenShare.getInstance().getConnectManager().getConnectIp())
                        .port(PORT)
                        .scheme(HTTP_SCHEME)
                        .build();
                mNotifyUrl = httpUrl.toString();
            }

            if (mApiService == null) {
                mApiService = new Retrofit.Builder()
                        .baseUrl(mNotifyUrl)
                        .addConverterFactory(GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .build()
                        .create(ApiService.class);
            }

            if (mRequestBody == null) {
                JsonObject body = new JsonObject();
                // The JSON body carries the session id stored in shared preferences and the local
                // adapter's Bluetooth name.
                body.addProperty("sessionId", SharedPreferenceHelper.getUUID(mContext));
                body.addProperty("bluetoothName", mBluetoothAdapter.getName());
                mRequestBody = RequestBody.create(MediaType.parse("application/json"), body.toString());
            }

            // Fire-and-forget request on the IO scheduler: the response is ignored, only errors
            // and completion are logged, and any exception while building the request is caught
            // below.
            mApiService.notifyBluetoothConnect(mRequestBody)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Observer<ResponseData<String>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onNext(@NonNull ResponseData<String> data) {

                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            RLog.e(TAG, "http error");
                        }

                        @Override
                        public void onComplete() {
                            RLog.d(TAG, "onComplete, notify bluetooth connect success");
                        }
                    });
        } catch (Exception e) {
            RLog.e(TAG, "notifyConnect error: " + e.getMessage());
        }
    }

    /**
     *  判断当前设备是否支持蓝牙
     */
    @RequiresPermission(Manifest.permission.BLUETOOTH)
    public static boolean supportBluetooth() {
        // getDefaultAdapter returns null on hardware without Bluetooth.
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public void setListener(BlueToothListener listener) {
        mBTListener = listener;
    }

    @Override
    public void destroy() {
        // Teardown order: stop discovery, unregister the receiver so no more events arrive, drop
        // pending timeouts, then remove the bond and release the profile proxy.
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        if (mIsRegister) {
            unRegister();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mBtReceiver != null) {
            disconnect();
            if (mBluetoothProfile != null) {
                mBluetoothAdapter.closeProfileProxy(mProfile, mBluetoothProfile);
            }
        }
    }

    /**
     * 断开连接.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})
    public synchronized void disconnect() {
        // Repeat calls are ignored. DISCONNECTING is set before any work so that the coming
        // disconnect event is treated as expected rather than as a failure.
        if (mBluetoothState == BluetoothState.DISCONNECTING) {
            RLog.w(TAG, "Bluetooth is disconnecting");
            return;
        }

        mBluetoothState = BluetoothState.DISCONNECTING;
        // 移除配对关系.
        if (mCurrentDevice == null) {
            // Used only to find the bonded target device. A successful check sets the state to
            // CONNECTED, so DISCONNECTING is written again afterwards.
            isConnectedByCheckDevice();
            mBluetoothState = BluetoothState.DISCONNECTING;
        }
        if (mCurrentDevice != null) {
            // The link is dropped by removing the bond, not through the profile proxy.
            cancelPair(mCurrentDevice);
        }
    }

    /**
     * 取消连接.
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})
    public void cancelConnect() {
        RLog.d(TAG, "cancelConnect");
        cancelScan();
        // Only a search or a connect in progress is reset to NONE; PAIRING stays as it is, and the
        // flag below keeps any pending timeout from reporting CONNECT_TIMEOUT.
        if (mBluetoothState == BluetoothState.SEARCHING || mBluetoothState == BluetoothState.CONNECTING) {
            mBluetoothState = BluetoothState.NONE;
        }

        mCancelConnectPos = true;
    }

    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})
    public boolean isBluetoothEnable() {
        return mBluetoothAdapter.isEnabled();
    }

    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})
    public void connect() {
        // Reloads the MAC from the session on every call, so a new session's device is picked up.
        initMacAddress();
        connect(mCurrentDeviceMac);
    }

    /**
     * 主动调用查询连接状态.
     *
     * @return 是否连上
     */
    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})
    public boolean isConnectedByCheckDevice() {
        // 蓝牙没打开，直接返回false.
        if (!mBluetoothAdapter.isEnabled()) {
            return false;
        }

        // The MAC is empty when no session is connected.
        initMacAddress();
        if (!MacUtil.isValidMac(mCurrentDeviceMac)) {
            return false;
        }

        try {
            // Uses the hidden adapter method getConnectionState through reflection. It tells only
            // whether some device is connected, so the bonded devices are then searched for the
            // target.
            Object obj = ReflectUtils.reflect(mBluetoothAdapter)
                    .method("getConnectionState")
                    .get();
            if (obj instanceof Integer) {
                int result = (int) obj;
                // BluetoothAdapter.STATE_CONNECTED代表有设备连接上了，再判断具体哪台设备是为连接状态
                if (result == BluetoothAdapter.STATE_CONNECTED) {
                    RLog.d(TAG, "BluetoothAdapter.STATE_CONNECTED");
                    Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
                    RLog.d(TAG, "devices:" + devices.size());

                    for (BluetoothDevice device : devices) {
                        // 找出当前设备并检查其连接状态.
                        if (device.getAddress().equals(mCurrentDeviceMac)) {
                            if (mCurrentDevice == null) {
                                mCurrentDevice = device;
                            }

                            // The hidden per-device isConnected decides the result. On success
                            // mCurrentDevice is filled and the state set to CONNECTED; a false
                            // result leaves the state untouched, and reflection errors are logged
                            // and give false.
                            obj = ReflectUtils.reflect(device).method("isConnected").get();
                            if (obj instanceof Boolean) {
                                boolean isConnected = (boolean) obj;
                                if (isConnected) {
                                    mBluetoothState = BluetoothState.CONNECTED;
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            RLog.e(TAG, "error : " + e.getMessage());
        }
        return false;
    }

    public boolean isConnectedByStatus() {
        return mBluetoothState == BluetoothState.CONNECTED;
    }

    /**
     * 初始化.
     */
    private void init() {
        mBtReceiver = new BtReceiver();
        mBtReceiver.setConnectListener(mConnectListener);
        mBtReceiver.setPairListener(mPairListener);
        initMacAddress();
        // 初始化状态.
        isConnectedByCheckDevice();
        if (!mIsRegister) {
            register();
        }
    }

    /**
     * 获取本次连接设备的蓝牙 MAC 地址.
     */
    private void initMacAddress() {
        if (ScreenShare.getInstance().isConnected()) {
            mCurrentDeviceMac = ScreenShare.getInstance().getDeviceInfoManager().getProperty(DEVICE_OFFER_KEY_BLUETOOTH);
        } else {
            mCurrentDeviceMac = "";
        }
    }

    private synchronized void register() {
        if (mIsRegister) {
            return;
        }
        mIsRegister = true;
        RLog.d(TAG, "register");
        if (mBtReceiver != null && mContext != null) {
            // The filter covers discovery results, bond changes, adapter state and scan mode, A2DP
            // connection and playback changes, pairing requests and ACL disconnects.
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
            filter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

            mBtReceiver.setIsRegister(true);
            mContext.registerReceiver(mBtReceiver, filter);
        }
    }

    private void unRegister() {
        RLog.d(TAG, "unRegister");
        if (mBtReceiver != null && mContext != null) {
            mBtReceiver.setIsRegister(false);
            mContext.unregisterReceiver(mBtReceiver);
            mIsRegister = false;
        }
    }

    /**
     * 如果在设定时间内未连接上，自动失败（开启搜索时）.
     */
    private void setConnectTimeout(long timeout) {
        if (mHandler == null) {
            return;
        }
        // Clearing every callback means only the newest timeout stays pending; queued delayed mute
        // runnables are dropped as well.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(() -> {
            boolean isDiscovering = mBluetoothAdapter.isDiscovering();
            RLog.d(TAG, "cancel scan : " + isDiscovering);

            // 超时取消搜索.
            if (isDiscovering) {
                cancelScan();
                mCurrentDevice = mBluetoothAdapter.getRemoteDevice(mCurrentDeviceMac);
                if (mCurrentDevice != null) {
                    mBluetoothState = BluetoothState.NONE;
                    pairOrConnect();
                    return;
                }
                onFailed(ErrorCode.BLUETOOTH_DEVICE_NOT_FOUND);

            } else if (!mCancelConnectPos) {
                onFailed(ErrorCode.CONNECT_TIMEOUT);
            }
        }, timeout);
    }

    private void cancelPair(BluetoothDevice device) {
        if (device == null) {
            return;
        }

        // 解除配对.
        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
            try {
                // removeBond is a hidden BluetoothDevice method called through reflection, and it
                // runs only for a bonded device; its result and any error are only logged.
                Object obj = ReflectUtils.reflect(device)
                        .method("removeBond")
                        .get();
                if (obj instanceof Boolean) {
                    RLog.i(TAG, "cancelPair : " + obj);
                }
            } catch (Exception e) {
                RLog.e(TAG, "cancelPair error : " + e.getMessage());
            }
        }
    }

    private void onConnected() {
        // Each terminal callback clears pending timeouts before notifying the listener, so a stale
        // timeout cannot report a second outcome.
        mBluetoothState = BluetoothState.CONNECTED;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mBTListener != null) {
            mBTListener.onConnected();
        }
    }

    private void onDisconnected() {
        mBluetoothState = BluetoothState.DISCONNECTED;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mBTListener != null) {
            mBTListener.onDisconnected();
        }
    }

    private void onFailed(int code) {
        // Resetting to NONE makes the next connect start with a fresh discovery.
        mBluetoothState = BluetoothState.NONE;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mBTListener != null) {
            mBTListener.onFailed(code);
        }
    }

    @RequiresPermission(allOf = {Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN})
    public synchronized void connect(String mac) {
        // A request is ignored while searching or connecting, and an existing connection is
        // reported again as success. PAIRING, NONE, DISCONNECTED and DISCONNECTING all proceed.
        if (mBluetoothState == BluetoothState.CONNECTING) {
            RLog.w(TAG, "Bluetooth connection program already exists!!!");
            return;

        } else if (mBluetoothState == BluetoothState.SEARCHING) {
            RLog.w(TAG, "Bluetooth is searching!!!");
            return;

        } else if (mBluetoothState == BluetoothState.CONNECTED) {
            RLog.d(TAG, "Bluetooth is already connected");
            onConnected();
            return;
        }

        RLog.d(TAG, "Ready to connect bluetooth");
        // The check has to come before getRemoteDevice, which throws IllegalArgumentException for
        // a malformed address.
        if (!MacUtil.isValidMac(mac)) {
            onFailed(ErrorCode.ILLEGAL_BLUETOOTH_MAC_ADDRESS);
            RLog.e(TAG, "BlueTooth mac address is illegal");
            return;
        }

        // 如果之前有搜索过则不用继续搜索.
        mCurrentDevice = mBluetoothAdapter.getRemoteDevice(mac);
        // The path is chosen by state: a prior attempt (for example DISCONNECTED or PAIRING) goes
        // straight to pairing or connecting, while NONE always searches first.
        if (mCurrentDevice != null && mBluetoothState != BluetoothState.NONE) {
            pairOrConnect();

        } else {
            // Search path: arm the 15 s timeout, then install a scan listener that, on a matching
            // address, clears the timeout, stops the scan and continues with pairOrConnect.
            mBluetoothState = BluetoothState.SEARCHING;
            mCancelConnectPos = false;
            setConnectTimeout(WAITING_TIMEOUT);
            if (mBtReceiver != null) {
                mBtReceiver.setScanListener(device -> {
                    RLog.d(TAG, "onDeviceFound name : " + device.getName() + ", mac: " + device.getAddress());
                    if (device.getAddress().equals(mac)) {
                        mCurrentDevice = device;
                        if (mHandler != null) {
                            mHandler.removeCallbacksAndMessages(null);
                        }
                        cancelScan();
                        pairOrConnect();
                    }
                });
            }
            // The result is only logged. If discovery does not start, the timeout later finds no
            // discovery running and fails with CONNECT_TIMEOUT after 15 s.
            boolean isDiscovering = mBluetoothAdapter.startDiscovery();
            RLog.d(TAG, "start discovery result : " + isDiscovering);
        }
    }

    private void cancelScan() {
        if (mBluetoothAdapter.isDiscovering()) {
            mBluetoothAdapter.cancelDiscovery();
        }
        if (mBtReceiver != null) {
            // Removes the scan listener installed by connect.
            mBtReceiver.setScanListener(null);
        }
    }

    private void disconnectA2dp(BluetoothDevice device) {
        // Calls the hidden profile method setPriority with 100 before the hidden disconnect.
        setPriority(device, 100);
        try {
            Object obj = ReflectUtils.reflect(mBluetoothProfile)
                    .method("disconnect", device)
                    .get();
            if (obj instanceof Boolean) {
                RLog.i(TAG, "disconnectA2dp : " + obj);
            }
        } catch (Exception e) {
            RLog.e(TAG, "disconnectA2dp error : " + e.getMessage());
        }
    }

    private void connectA2dp(BluetoothDevice device) {
        // Same priority step before the hidden profile connect; the outcome arrives later through
        // mConnectListener.
        setPriority(device, 100);
        try {
            Object obj = ReflectUtils.reflect(mBluetoothProfile)
                    .method("connect", device)
                    .get();
            if (obj instanceof Boolean) {
                RLog.i(TAG, "connectA2dp : " + obj);
            }
        } catch (Exception e) {
            RLog.e(TAG, "connectA2dp error : " + e.getMessage());
        }
    }

    private void setPriority(BluetoothDevice device, int priority) {
        // Without a proxy there is nothing to call; reflection failures are logged at debug level
        // only.
        if (mBluetoothProfile == null) {
            return;
        }
        try {
            Object obj = ReflectUtils.reflect(mBluetoothProfile)
                    .method("setPriority", device, priority)
                    .get();
            if (obj instanceof Boolean) {
                RLog.i(TAG, "setPriority : " + obj);
            }
        } catch (Exception e) {
            RLog.d(TAG, "setPriority error : " + e.getMessage());
        }
    }

    private void initProfile() {
        RLog.d(TAG, "initProfile");
        if (mCurrentDevice == null) {
            onFailed(ErrorCode.BLUETOOTH_DEVICE_NOT_FOUND);
            return;
        }

        // 穿戴式耳机使用 HEADSET, 其余使用 A2DP.
        final BluetoothClass bluetoothClass = mCurrentDevice.getBluetoothClass();
        // The proxy type follows the device's class: a wearable headset in the audio/video major
        // class gets HEADSET, and every other device gets A2DP.
        int profile = BluetoothProfile.A2DP;
        if (bluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.AUDIO_VIDEO &&
                bluetoothClass.getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET) {
            profile = BluetoothProfile.HEADSET;
        }
        // getProfileProxy is asynchronous, and the proxy arrives in onServiceConnected.
        mBluetoothAdapter.getProfileProxy(mContext, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                RLog.d(TAG, "onServiceConnected profile: " + profile);
                // Clears the 15 s timeout that pairOrConnect armed while waiting for the proxy.
                if (mHandler != null) {
                    mHandler.removeCallbacksAndMessages(null);
                }
                mBluetoothProfile = proxy;
                mProfile = profile;
                // pairOrConnect set CONNECTING before calling initProfile, so normally the flow
                // continues here, now with a proxy available.
                if (mBluetoothState == BluetoothState.CONNECTING) {
                    pairOrConnect();

                } else if (mBluetoothState == BluetoothState.DISCONNECTING) {
                    disconnect();
                }
            }

            @Override
            public void onServiceDisconnected(int profile) {
                RLog.d(TAG, "onServiceDisconnected");
                // If the service is lost while connected, the listener is told and the bond is
                // removed. The proxy is then cleared and the state reset, so the next attempt
                // fetches a new proxy.
                if (mBluetoothState == BluetoothState.CONNECTED) {
                    onDisconnected();
                    if (mCurrentDevice != null) {
                        cancelPair(mCurrentDevice);
                    }
                }

                mBluetoothProfile = null;
                mBluetoothState = BluetoothState.NONE;
            }
        }, profile);
    }

    /**
     * Example trace: with no proxy, the state becomes CONNECTING with a 15 s timeout and
     * initProfile runs. Once the proxy arrives this method runs again: a bonded device connects
     * under 15 s, while an unbonded one moves to PAIRING under 60 s and createBond runs. The
     * paired event then calls this method once more, now on the connect branch.
     */
    private void pairOrConnect() {
        mBluetoothState = BluetoothState.CONNECTING;
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mBluetoothProfile == null) {
            setConnectTimeout(WAITING_TIMEOUT);
            initProfile();
            return;
        }

        if (mCurrentDevice == null) {
            onFailed(ErrorCode.BLUETOOTH_DEVICE_NOT_FOUND);
            return;
        }

        // 已配对时直接连接.
        if (mBluetoothAdapter.getBondedDevices().contains(mCurrentDevice)) {
            setConnectTimeout(WAITING_TIMEOUT);
            if (mContext != null) {
                connectA2dp(mCurrentDevice);
            }

        } else {
            setConnectTimeout(PAIR_WAITING_TIMEOUT);
            // 未配对时.
            mBluetoothState = BluetoothState.PAIRING;
            // After cancelConnect the state stays PAIRING and the 60 s timeout is armed, but no
            // bond is started.
            if (mCancelConnectPos) {
                return;
            }
            pair(mCurrentDevice);
        }
    }

    private void pair(BluetoothDevice device) {
        if (device == null) {
            onFailed(ErrorCode.BLUETOOTH_DEVICE_NOT_FOUND);
            return;
        }

        // 未配对的设备发起配对.
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            boolean result = device.createBond();
            RLog.i(TAG, "pair createBond result : " + result);
        }
    }

    /**
     * 回调接口.
     */
    public interface BlueToothListener {
        void onConnected();

        void onDisconnected();

        void onFailed(int code);
    }

    /**
     * Codes passed to BlueToothListener.onFailed.
     */
    public interface ErrorCode {
        int PAIR_ERROR = 1;
        int CONNECT_ERROR = 2;
        int ILLEGAL_BLUETOOTH_MAC_ADDRESS = 3;
        int BLUETOOTH_DEVICE_NOT_FOUND = 4;
        int CONNECT_TIMEOUT = 5;
    }

    /**
     * States shared by the connect flow, the receiver callbacks and the timeouts.
     */
    public enum BluetoothState {
        NONE,
        SEARCHING,
        PAIRING,
        CONNECTING,
        CONNECTED,
        DISCONNECTING,
        DISCONNECTED
    }

    /**
     * 是否需要改变音量.
     */
    private boolean isResetVoice() {
        // True only when mirrored audio must be recorded, mirroring is muted, a session is
        // connected and the screen is being mirrored.
        boolean isNeedRecordAudio = MirrorAudioManager.isNeedRecordAudio();
        if (isNeedRecordAudio
                && ScreenShare.getInstance().IsMirrorMute()
                && ScreenShare.getInstance().isConnected()
                && ScreenShare.getInstance().getScreenMirrorManager().isScreenMirroring()) {
            return true;
        }
        return false;
    }
}
