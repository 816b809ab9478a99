/*
 * Contract for a producer of video, which is given a DataSender to push data through and is then
 * configured, started and torn down.
 */
package com.evrebex.synevel.crcp.video.sender;

public interface IVideoSource {
    void setSender(DataSender sender);

    void start();

    void setMaxOutputSize(int width, int height);

    void setFramerate(int frameRate);

    void setBitrate(int bitRate);

    void requestKeyFrame();

    void teardown();
}
