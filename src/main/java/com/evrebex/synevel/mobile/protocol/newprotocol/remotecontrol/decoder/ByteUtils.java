/*
 * Byte helpers: one formats frame bytes for log output, and one converts byte pairs to 16-bit
 * values.
 */
package com.evrebex.synevel.mobile.protocol.newprotocol.remotecontrol.decoder;

public class ByteUtils {
    /**
     * Formats at most pt bytes as unpadded lowercase hex, so {0x00, 0x0A, 0xFF} with pt 24 gives
     * "[0, a, ff]". A pt above the array length is clamped to it.
     */
    public static String byteArrayToStr(byte[] data, int pt){
        if (data.length <= pt) {
            pt = data.length;
        }
        StringBuilder stringBuffer = new StringBuilder();
        stringBuffer.append("[");
        for (int i = 0; i < pt; i++) {
            if (i != 0) {
                stringBuffer.append(", ");
            }
            stringBuffer.append(Integer.toHexString(data[i] & 0xff));
        }
        stringBuffer.append("]");
        return stringBuffer.toString();
    }

    /**
     * Reads little-endian pairs, so bytes 0x34, 0x12 give 0x1234. An odd len drops the last byte,
     * and len must not exceed bytes.length.
     */
    public static short[] bytes2shorts(byte[] bytes, int len) {
        short[] shorts = new short[len / 2];

        for (int i = 0; i < shorts.length; i++) {
            short one = (short) (bytes[2 * i] & 0xff);
            short two = (short) (bytes[2 * i + 1] & 0xff);
            two = (short) (two << 8);
            shorts[i] = (short) (one + two);
        }

        return shorts;
    }
}
