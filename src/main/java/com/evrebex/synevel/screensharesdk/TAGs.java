/*
 * Holds bracketed string constants, one per feature area such as discovery, connection,
 * verification and remote control.
 */
package com.evrebex.synevel.screensharesdk;

public interface TAGs {

    String PINCODE_CONNECT = "[PINCODE_CONNECT]";
    String AUTO_FILL_PINCODE = "[AUTO_FILL_PINCODE]";
    String DISCOVER = "[DISCOVER]";
    String CONNECT = "[CONNECT]";
    String FILE_SHARE = "[FILE_SHARE]";
    String VERIFY = "[VERIFY]";
    String REMOTE_CONTROL = "[REMOTE_CONTROL]";
}
