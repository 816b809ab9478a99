/*
 * Declares four callbacks: a result string on success, a message and code on error, a failure for
 * a given LinkCodeInfo, and a disconnect carrying its ConnectionInfo.
 */
package com.evrebex.synevel.screensharesdk.connection.linkcode;

import com.evrebex.synevel.screensharesdk.common.bean.LinkCodeInfo;
import com.evrebex.synevel.screensharesdk.connection.ConnectionInfo;

public interface IAirConnectListener {
    void onSuccess(String result);

    void onError(String message, int code);

    void onConnectFail(LinkCodeInfo info, String message, int code);

    void onDisConnect(ConnectionInfo connectionInfo);
}
