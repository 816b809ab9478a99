package com.welrinor.airsdk.air.callback;

/**
 * Told when a connection (local receiver or Air room) ends or fails, and of the room's network
 * signal.
 */
public interface AirConnectListener {
    /**
     * @param reason what was connected: the room info, the receiver's ConnectionInfo, or null
     */
    void onDisconnect(Object reason);

    void onError(String message, int code);

    default void onAirNetworkSignal(String uuid, int strength) {
    }
}
