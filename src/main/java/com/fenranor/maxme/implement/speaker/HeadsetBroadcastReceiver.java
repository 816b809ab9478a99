/*
 * Turns wired-headset and Bluetooth broadcasts into two boolean callbacks on a single listener.
 * Each event is passed on only while MaxApiEngine.INSTANCE.room() is non-null and a listener is
 * attached. SpeakerController attaches itself in registerReceiver and detaches in
 * unregisterReceiver.
 */
package com.fenranor.maxme.implement.speaker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenranor.maxme.MaxApiEngine;

import org.jetbrains.annotations.NotNull;

class HeadsetBroadcastReceiver extends BroadcastReceiver {

    /**
     * There is one listener slot, so addListener replaces any earlier listener rather than adding
     * a second one.
     */
    private HeadsetBroadcastEventListener mHeadsetBroadcastEventListener;

    public HeadsetBroadcastReceiver() {
        super();
    }

    public final void addListener(@NotNull HeadsetBroadcastEventListener headsetBroadcastEventListener) {
        this.mHeadsetBroadcastEventListener = headsetBroadcastEventListener;
    }

    public final void removeListener() {
        this.mHeadsetBroadcastEventListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
            if (MaxApiEngine.INSTANCE.room() != null && mHeadsetBroadcastEventListener != null) {
                // The plug intent's "state" extra is 1 when plugged and 0 when unplugged, so a
                // missing extra defaults to 0 and reads as unplugged.
                mHeadsetBroadcastEventListener.onHeadsetPlugStateChanged(intent.getIntExtra("state", 0) == 1);
            }
        } else if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
            if (MaxApiEngine.INSTANCE.room() != null && mHeadsetBroadcastEventListener != null) {
                // Android defines BluetoothProfile.STATE_CONNECTED as 2, so connecting,
                // disconnecting and a missing extra (-1) all report false.
                mHeadsetBroadcastEventListener.onBluetoothConnectionChanged(intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1) == 2);
            }
        } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            if (MaxApiEngine.INSTANCE.room() != null && mHeadsetBroadcastEventListener != null) {
                // Only the adapter turning off is reported, as a disconnect; turning on and other
                // adapter transitions send nothing.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                    mHeadsetBroadcastEventListener.onBluetoothConnectionChanged(false);
                }
            }
        }
    }

    public interface HeadsetBroadcastEventListener {
        void onHeadsetPlugStateChanged(boolean isPlugged);
        void onBluetoothConnectionChanged(boolean isConnected);
    }
}
