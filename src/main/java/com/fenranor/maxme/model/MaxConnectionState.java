/*
 * Connection states keyed by integer code: getEnum maps 1 and 2 to reconnecting and disconnected,
 * and 0 or any unknown code, such as 9, to CONNECTION_CONNECT.
 */
package com.fenranor.maxme.model;

public enum MaxConnectionState {
    CONNECTION_CONNECT(0),
    CONNECTION_RECONNECTING(1),
    CONNECTION_DISCONNECT(2);

    private int value = 0;
    private MaxConnectionState(int value) {
        this.value = value;
    }

    public static MaxConnectionState getEnum(int value) {
        switch (value) {
            case 1:
                return CONNECTION_RECONNECTING;
            case 2:
                return CONNECTION_DISCONNECT;
            default:
                return CONNECTION_CONNECT;
        }
    }
}
