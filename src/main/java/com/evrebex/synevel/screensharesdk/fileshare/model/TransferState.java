/*
 * Sender and receiver state values for file transfer. The two groups reuse 1 to 3, so a value only
 * has meaning once you know which side it describes.
 */
package com.evrebex.synevel.screensharesdk.fileshare.model;

import java.io.Serializable;

public class TransferState implements Serializable {
    public static final int SENDER_FREE = 1;
    public static final int SENDER_WAITING = 2;
    public static final int SENDER_SENDING = 3;

    public static final int RECEIVER_FREE = 1;
    public static final int RECEIVER_REQUESTING = 2;
    public static final int RECEIVER_RECEIVING = 3;
}
