// Stand-in for libyuv's JNI wrapper (not served by any registry): RGBA to I420 in plain Java.
package com.wuwang.libyuv;

import java.nio.ByteBuffer;

public class YuvUtils {

    /**
     * Converts RGBA pixels (4 bytes each, rows srcStride bytes apart) to planar I420: the Y plane,
     * then U and V at half width and height. The first argument is the caller's format tag.
     */
    public static void RgbaToI420(int type, ByteBuffer src, int srcStride, ByteBuffer dst,
                                  int yStride, int uStride, int vStride, int width, int height) {
        int uBase = yStride * height;
        int vBase = uBase + uStride * (height / 2);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int p = y * srcStride + x * 4;
                int r = src.get(p) & 0xFF;
                int g = src.get(p + 1) & 0xFF;
                int b = src.get(p + 2) & 0xFF;
                dst.put(y * yStride + x, (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16));
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int c = (y / 2) * uStride + x / 2;
                    dst.put(uBase + c, (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128));
                    dst.put(vBase + (y / 2) * vStride + x / 2, (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128));
                }
            }
        }
    }
}
