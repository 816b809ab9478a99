package com.evrebex.synevel.screensharesdk;

import com.evrebex.synevel.screensharesdk.connection.ConnectionInfo;

/**
 * Told when an established connection ends: closed, or broken with an error.
 */
public interface ConnectListener {
    void onDisconnect(ConnectionInfo connectionInfo);

    void onError(String message, int code);
}
