/*
 * Callbacks for a check result or a timeout.
 */
package com.evrebex.synevel.mobile.protocol.base;

public class Verify {

    public interface Listener {
        void onCheck(boolean result);

        void onTimeout();
    }
}
