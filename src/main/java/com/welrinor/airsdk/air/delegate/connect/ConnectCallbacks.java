package com.welrinor.airsdk.air.delegate.connect;

import com.welrinor.airsdk.air.delegate.Delegate;
import com.welrinor.airsdk.air.state.ConnectType;

/**
 * Connects to a receiver by code: on the LAN first, else through the Air room.
 */
public interface ConnectCallbacks extends Delegate {
    void connectByCode(String code, ConnectCallback2 listener);

    void disconnect();

    boolean isConnected();

    boolean isConnectToAir();

    interface ConnectCallback2 {
        void onFail(String errorCode, int errorNo);

        void onSuccess(ConnectType type, String msg);
    }
}
