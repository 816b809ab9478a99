/*
 * Holds the settings for one mirror video session: encode resolution, encoder type, frame-control
 * type, frame rate and bitrate. They are set once through the nested Builder and cannot change
 * after that. MirrorVideoCore reads them when it builds or rebuilds its encoder and frame control.
 */
package com.evrebex.synevel.screensharesdk.mirror.video;

import com.evrebex.synevel.screensharesdk.common.codec.Resolution;
import com.evrebex.synevel.screensharesdk.mirror.video.encode.EncoderType;
import com.evrebex.synevel.screensharesdk.mirror.video.framecontrol.FpsControlType;

public class MirrorVideoOption {

    private final Resolution encodeRes;

    private final EncoderType encoderType;
    private final FpsControlType fpsControlType;
    private final int fps;
    private final int bitrate;

    /**
     * Copies the builder's values once, so later changes to the builder do not affect an option
     * that has already been built.
     */
    private MirrorVideoOption(Builder builder) {
        this.encoderType = builder.encoderType;
        this.fpsControlType = builder.fpsControlType;

        encodeRes = builder.encodeRes;
        fps = builder.fps;
        bitrate = builder.bitrate;
    }

    public int getBitrate() {
        return bitrate;
    }

    public Resolution getEncodeRes() {
        return encodeRes;
    }

    public EncoderType getEncoderType() {
        return encoderType;
    }

    public int getFps() {
        return fps;
    }

    public FpsControlType getFpsControlType() {
        return fpsControlType;
    }

    @Override
    public String toString() {
        return "MirrorVideoOption{" +
                "encoderType=" + encoderType +
                ", fpsControlType=" + fpsControlType +
                ", encodeRes=" + encodeRes +
                ", fps=" + fps +
                ", bitrate=" + bitrate +
                '}';
    }

    /**
     * Defaults are MEDIA_CODEC, OPENGL_CONTROL, 30 fps and 320 * 1000 = 320000 bitrate. encodeRes
     * has no default and stays null unless it is set, yet MirrorVideoCore reads its width and
     * height directly.
     */
    public static class Builder {
        private EncoderType encoderType = EncoderType.MEDIA_CODEC;
        private FpsControlType fpsControlType = FpsControlType.OPENGL_CONTROL;
        private Resolution encodeRes;
        private int fps = 30;
        private int bitrate = 320 * 1000;

        /**
         * Each call returns a new option from the builder's current values, so one builder can
         * produce several snapshots.
         */
        public MirrorVideoOption build() {
            return new MirrorVideoOption(this);
        }

        public Builder setBitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Builder setEncodeRes(Resolution encodeRes) {
            this.encodeRes = encodeRes;
            return this;
        }

        public Builder setEncoderType(EncoderType encoderType) {
            this.encoderType = encoderType;
            return this;
        }

        public Builder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        public Builder setFpsControlType(FpsControlType fpsControlType) {
            this.fpsControlType = fpsControlType;
            return this;
        }
    }
}
