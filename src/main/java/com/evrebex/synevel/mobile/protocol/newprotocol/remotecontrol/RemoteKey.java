/*
 * Keys and control requests that sendKeyEvent turns into remote-control event ids; CONTROL_VOL_SET
 * gets none.
 */
package com.evrebex.synevel.mobile.protocol.newprotocol.remotecontrol;

public enum RemoteKey {
    BACK,
    HOME,
    PROCESS,
    MARK,
    SIDEBAR,
    EXIT,
    CONTROL_REQUEST,
    CONTROL_FORCE,
    CONTROL_REQUEST_FEATURES,
    CONTROL_VOL_GET,
    CONTROL_VOL_SET,
    DOUBLE_CHECK,
    STOP_DOUBLE_CHECK,
}
