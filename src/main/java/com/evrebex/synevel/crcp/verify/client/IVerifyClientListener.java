/*
 * Callback contract for CodeVerifyClient, reporting for a given remote either a timeout or the
 * boolean result of a check.
 */
package com.evrebex.synevel.crcp.verify.client;

public interface IVerifyClientListener {
    void onTimeout(String remote);

    void onChecked(String remote, boolean checked);
}
