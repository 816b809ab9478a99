package com.welrinor.airsdk.air.callback;

/**
 * Result of building the SDK or reconnecting to the Air server.
 */
public interface ConnectCallback2 {
    void onSuccess();

    void onFail(String errorCode);
}
