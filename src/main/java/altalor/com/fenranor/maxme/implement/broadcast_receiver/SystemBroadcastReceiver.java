/*
 * Forwards every broadcast it receives, with its context and intent, to the one observer given at
 * construction. The receiver filters nothing itself and leaves all handling to the observer.
 */
package altalor.com.fenranor.maxme.implement.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.jetbrains.annotations.NotNull;

public class SystemBroadcastReceiver extends BroadcastReceiver {

    private ISystemBroadcastReceiverObserver _observer = null;

    public SystemBroadcastReceiver(@NotNull ISystemBroadcastReceiverObserver observer){
        _observer = observer;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (_observer != null){
            _observer.OnReceive(context, intent);
        }
    }

    public interface ISystemBroadcastReceiverObserver{
        void OnReceive(Context context, Intent intent);
    }
}
