/*
 * Reusable byte buffer with a valid length and a timestamp, which PayloadDataPool hands out and
 * takes back.
 */
package com.evrebex.synevel.mobile.protocol.base;

import com.evrebex.synevel.screensharesdk.common.utils.RLog;

import java.util.Arrays;

public class PayloadData {
    public final String TAG = getClass().getSimpleName();

    private byte[] mData;
    private int mLength;
    private long mTimeStamp;

    public byte[] getData() {
        return mData;
    }

    public int getLength() {
        return mLength;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    /**
     * Needs setLength first: it zeroes the whole buffer, then copies mLength bytes, so data must
     * hold at least that many.
     */
    public void setData(byte[] data) {
        Arrays.fill(mData, (byte) 0);
        System.arraycopy(data, 0, mData, 0, this.mLength);
    }

    public void setLength(int length) {
        mLength = length;
        if (mData == null) {
            RLog.d(TAG, "new byte, length: " + length);
            mData = new byte[length];
        }
        if (mData.length < length) {
            // Grows with headroom: a 100-byte request over a smaller buffer allocates 161 bytes,
            // dropping old contents.
            int newLength = (int) (length * 1.618);
            RLog.d(TAG, "new byte, length: " + newLength);
            mData = new byte[newLength];
        }
    }

    public void setTimeStamp(long timeStamp) {
        this.mTimeStamp = timeStamp;
    }

}
