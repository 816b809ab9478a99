/*
 * Holds one encoded frame: a reusable byte array, the count of valid bytes in it and a timestamp.
 */
package com.evrebex.synevel.mobile.protocol.newprotocol.remotecontrol.decoder;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class VideoFrame {

    /**
     * May be longer than mLength after reuse, because it is reallocated only when too short, so
     * readers must use getLength rather than the array length.
     */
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
     * Copies exactly mLength bytes, so setLength must come first and the source must hold that
     * many. The array is allocated when none exists yet or it is shorter than mLength.
     */
    public void setData(byte[] data) {
        if (this.mData == null || this.mData.length < mLength) {
            this.mData = new byte[mLength];
        }

        System.arraycopy(data, 0, this.mData, 0, mLength);
    }

    public void setLength(int length) {
        this.mLength = length;
    }

    public void setTimeStamp(long timeStamp) {
        this.mTimeStamp = timeStamp;
    }

    @Override
    public String toString() {
        // Shows only the first eight bytes, padded with zeros when the array is shorter.
        return "PayLoadData{" +
                "mLength=" + mLength +
                ", mTimeStamp=" + mTimeStamp +
                ", mData=" + Arrays.toString(Arrays.copyOf(mData, 8)) +
                '}';
    }

    /**
     * Allocates exactly length bytes. The no-argument form leaves mData null until a setData call.
     */
    public VideoFrame(int length) {
        mData = new byte[length];
        mLength = length;
    }

    public VideoFrame() {
    }

    /**
     * Rewinds the source to position 0 and reads mLength bytes, ignoring its current position. A
     * source with fewer bytes makes get throw BufferUnderflowException, and a null source leaves
     * the frame unchanged.
     */
    public void setData(ByteBuffer byteBuffer) {
        if (byteBuffer == null) {
            return;
        }

        if (mData == null || mData.length < mLength) {
            mData = new byte[mLength];
        }
        ((Buffer) byteBuffer).rewind();
        byteBuffer.get(mData, 0, mLength);
    }
}
