/*
 * Touch phase given to sendPoint, which picks the encoder's down, move or up call.
 */
package com.evrebex.synevel.mobile.protocol.newprotocol.remotecontrol;

public enum RemotePointStatus {
    DOWN,
    MOVE,
    UP
}
