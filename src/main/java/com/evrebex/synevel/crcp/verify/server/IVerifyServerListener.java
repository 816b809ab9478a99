/*
 * Callback contract for CodeVerifyServer: show receives a remote together with a code string, and
 * hide names only the remote.
 */
package com.evrebex.synevel.crcp.verify.server;

public interface IVerifyServerListener {
    void show(String remote, String code);

    void hide(String remote);
}
