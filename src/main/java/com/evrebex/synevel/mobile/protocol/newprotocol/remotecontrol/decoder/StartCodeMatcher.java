/*
 * Scans a byte stream one byte per call for H.264 Annex B start codes. The count of consecutive
 * zero bytes is kept in index between calls.
 */
package com.evrebex.synevel.mobile.protocol.newprotocol.remotecontrol.decoder;

import java.io.Serializable;

public final class StartCodeMatcher implements Serializable {

    public int index = 0;

    /**
     * Returns 3 when 00 00 01 completes, 4 when 00 00 00 01 completes, and -1 otherwise. Extra
     * zeros keep index at 3, so 00 00 00 00 01 still returns 4, and any other byte resets the
     * count.
     */
    public int matchStartCode(Byte data) {
        if (index < 2) {
            if (data == 0X00){
                index++;
            } else {
                index = 0;
            }
        } else if (index == 2) {
            if (data == 0X00) {
                index++;
            } else if (data == 0X01){
                index = 0;
                return 3;
            } else {
                index = 0;
            }
        } else if (index == 3) {
            if (data == 0X01) {
                index = 0;
                return 4;
            } else if (data != 0X00) {
                index = 0;
            }
        }

        return -1;
    }
}
