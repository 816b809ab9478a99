/*
 * Turns wired-headset and Bluetooth broadcasts into two boolean callbacks on one listener.
 * onReceive branches on the intent action. A headset plug reports its state, and a Bluetooth
 * headset connection change reports whether the new state is connected. Bluetooth being switched
 * off reports a disconnect. Events are passed on only while MaxApiEngine.INSTANCE.room() returns
 * non-null and a listener is set; otherwise they are dropped.
 */
package altalor.com.fenranor.maxme.implement.speaker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import altalor.com.fenranor.maxme.MaxApiEngine;

import org.jetbrains.annotations.NotNull;

class HeadsetBroadcastReceiver extends BroadcastReceiver {

    private HeadsetBroadcastEventListener mHeadsetBroadcastEventListener;

    public HeadsetBroadcastReceiver(){
        super();
    }

    /**
     * Holds a single listener, so a later call replaces the earlier one rather than adding to it.
     */
    public final void addListener(@NotNull final HeadsetBroadcastEventListener listener){
        mHeadsetBroadcastEventListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent){
        String action = intent.getAction();
        if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
            if (MaxApiEngine.INSTANCE.room() != null && (mHeadsetBroadcastEventListener != null)){
                boolean state = false;
                // Only a state extra of 1 counts as plugged; a missing extra defaults to 0 and
                // reads as unplugged.
                if (intent.getIntExtra("state", 0) == 1) state = true;
                mHeadsetBroadcastEventListener.onHeadsetPlugStateChanged(state);
            }
        } else if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
            if (MaxApiEngine.INSTANCE.room() != null && (mHeadsetBroadcastEventListener != null)){
                boolean state = false;
                int bluetoothState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                // Connecting, disconnecting, disconnected, or a missing extra (-1) all report
                // false.
                if (bluetoothState == BluetoothHeadset.STATE_CONNECTED) state = true;
                mHeadsetBroadcastEventListener.onBluetoothConnectionChanged(state);
            }
        } else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            if (MaxApiEngine.INSTANCE.room() != null && (mHeadsetBroadcastEventListener != null)){
                int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                // Other adapter states, including turning on, send nothing.
                if (bluetoothState == BluetoothAdapter.STATE_OFF){
                    mHeadsetBroadcastEventListener.onBluetoothConnectionChanged(false);
                }
            }
        }
    }

    public final void removeListener(){
        mHeadsetBroadcastEventListener = null;
    }

    public interface HeadsetBroadcastEventListener{
        void onHeadsetPlugStateChanged(boolean hasWiredHeadset);
        void onBluetoothConnectionChanged(boolean hasBluetoothHeadset);
    }
}
