/*
 * Hands every broadcast this receiver gets, unchanged, to the one observer given at construction.
 * It does no filtering, so which intents arrive depends only on the filter used when it is
 * registered.
 */
package com.fenranor.maxme.implement.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.jetbrains.annotations.NotNull;

public class SystemBroadcastReceiver extends BroadcastReceiver {
    private ISystemBroadcastReceiverObserver _observer = null;
    public interface ISystemBroadcastReceiverObserver {
        void OnReceive(Context context, Intent intent);
    }

    /**
     * init
     * @param observer Implement this interface "ISystemBroadcastReceiverObserver" to retrieve message
     */
    public SystemBroadcastReceiver(@NotNull ISystemBroadcastReceiverObserver observer) {
        _observer = observer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The only assignment is in the constructor, so this guard matters only if null is passed
        // despite the annotation.
        if (_observer != null) {
            _observer.OnReceive(context, intent);
        }
    }
}
