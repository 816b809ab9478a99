/*
 * Relays Bluetooth system broadcasts to three optional listeners: device discovery goes to the
 * scan listener, bond-state changes go to the pair listener, and ACL disconnects, adapter-off and
 * A2DP connection changes go to the connect listener. Broadcasts are ignored until
 * setIsRegister(true) is called, so whoever registers this receiver with a context must also set
 * that flag. Setting it back to false mutes the receiver without unregistering it. Each callback
 * is null-checked, so an unset listener just skips that event.
 */
package com.evrebex.synevel.screensharesdk.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evrebex.synevel.screensharesdk.common.utils.RLog;

public class BtReceiver extends BroadcastReceiver {

    private static final String TAG = "BtReceiver";

    public interface ScanListener {
        void onDeviceFound(BluetoothDevice device);
    }

    public interface PairListener {
        void paired(BluetoothDevice device);

        default void pairing(BluetoothDevice device) {
        }

        default void pairFailed(BluetoothDevice device) {
        }
    }

    public interface ConnectListener {
        void connectSuccess(BluetoothDevice device);

        void disconnected(BluetoothDevice device);
    }

    /**
     * Gate checked at the start of onReceive; volatile so a change made on another thread is seen
     * by the thread delivering broadcasts.
     */
    private volatile boolean mIsRegister = false;
    private ScanListener mScanListener;
    private PairListener mPairListener;
    private ConnectListener mConnectListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!mIsRegister) {
            return;
        }
        String action = intent.getAction();
        RLog.d(TAG, "onReceive action: " + action);
        // Read once for every action; broadcasts that carry no device extra give null here, and an
        // adapter-off broadcast passes that null to disconnected.
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            if (mScanListener != null) {
                mScanListener.onDeviceFound(device);
            }
        } else if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
            // Pairing requests are not handled here
        } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
            // Uses the device's current bond state rather than a state extra from the intent; any
            // BOND_NONE is reported as pairFailed, whatever led to it.
            switch (device.getBondState()) {
                case BluetoothDevice.BOND_BONDING:
                    RLog.d(TAG, "Pairing");
                    if (mPairListener != null) {
                        mPairListener.pairing(device);
                    }
                    break;
                case BluetoothDevice.BOND_BONDED:
                    RLog.d(TAG, "Pair success");
                    if (mPairListener != null) {
                        mPairListener.paired(device);
                    }
                    break;
                case BluetoothDevice.BOND_NONE:
                    RLog.d(TAG, "Cancel pair");
                    if (mPairListener != null) {
                        mPairListener.pairFailed(device);
                    }
                    break;
                default:
                    break;
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                -1) == BluetoothAdapter.STATE_OFF
                || BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            // && binds tighter than ||, so this branch runs for an adapter state change to
            // STATE_OFF or for any ACL disconnect; other adapter state changes fall through to the
            // A2DP test.
            if (mConnectListener != null) {
                mConnectListener.disconnected(device);
            }
        } else if (action.equals(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)) {
            // A missing state extra defaults to 0, which equals
            // BluetoothProfile.STATE_DISCONNECTED, so it is reported as a disconnect.
            int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
            // Only connected and disconnected reach the listener; connecting and disconnecting are
            // only logged.
            if (state == BluetoothProfile.STATE_CONNECTING) {
                RLog.d(TAG, "onReceive: A2dp connecting");
            } else if (state == BluetoothProfile.STATE_CONNECTED) {
                RLog.d(TAG, "onReceive: A2dp connected");
                if (mConnectListener != null) {
                    mConnectListener.connectSuccess(device);
                }
            } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                RLog.d(TAG, "onReceive: A2dp disconnected");
                if (mConnectListener != null) {
                    mConnectListener.disconnected(device);
                }
            } else if (state == BluetoothProfile.STATE_DISCONNECTING) {
                RLog.d(TAG, "onReceive: A2dp disconnecting");
            }
        }
    }

    /**
     * Setters only store the reference; passing null stops that callback.
     */
    public void setPairListener(PairListener pairListener) {
        mPairListener = pairListener;
    }

    public void setConnectListener(ConnectListener connectListener) {
        mConnectListener = connectListener;
    }

    public void setScanListener(ScanListener scanListener) {
        mScanListener = scanListener;
    }

    /**
     * Must be true for onReceive to dispatch anything.
     */
    public void setIsRegister(boolean register) {
        mIsRegister = register;
    }
}
