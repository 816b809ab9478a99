/*
 * Builds a connection request fluently over one ConnectBean: each setter writes one field and
 * returns this for chaining. connect then hands the bean's auth key to the CrcpManager singleton
 * and passes the bean to a new ConnectTask.
 */
package com.evrebex.synevel.screensharesdk.connection.task;

import com.evrebex.synevel.mobile.protocol.newprotocol.CrcpManager;
import com.evrebex.synevel.screensharesdk.ServerConnectCallback;

public class ConnectRequest {

    private ConnectBean mBean;

    public ConnectRequest() {
        mBean = new ConnectBean();
    }

    public ConnectRequest listener(ServerConnectCallback listener) {
        mBean.listener = listener;
        return this;
    }

    public ConnectRequest apPriority(boolean apPriority){
        mBean.apPriority = apPriority;
        return this;
    }

    public ConnectRequest tryAgain(boolean tryAgain) {
        mBean.tryAgain = tryAgain;
        return this;
    }

    public void connect() {
        // The auth key is set on the shared manager before the task receives the bean.
        CrcpManager.getInstance().setAuthKey(mBean.authKey);
        new ConnectTask().connectToServer(mBean);
    }
}
