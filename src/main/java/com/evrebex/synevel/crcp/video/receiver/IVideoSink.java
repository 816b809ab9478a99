/*
 * Contract for a consumer of received video: it takes frames and cursor data with timestamps,
 * network-quality and aspect-ratio settings, and a final close. feedVideoData reports through its
 * boolean whether the frame was taken.
 */
package com.evrebex.synevel.crcp.video.receiver;

import java.nio.ByteBuffer;

public interface IVideoSink {

    void setNetworkQuality(int quality);

    boolean feedVideoData(ByteBuffer data, long timestamp);

    void feedCursorData(ByteBuffer data, long timestamp, int width, int src_x, int src_y, int src_width, int src_height,
                        int cursor_x, int cursor_y);

    void setKeepAspectRatioEnabled(boolean keepAspectRatio);

    void close();
}
