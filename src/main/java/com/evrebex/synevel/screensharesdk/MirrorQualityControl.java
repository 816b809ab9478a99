/*
 * Fixed bounds and presets for mirror encoding quality: limits for the resolution line length,
 * bitrate and frame rate, plus three named levels with width, height and bitrate. The shown code
 * only declares these values and does not enforce them.
 */
package com.evrebex.synevel.screensharesdk;

/**
 * 镜像质量配置参数
 */
public class MirrorQualityControl {
    /**
     * 最大分辨率最大宽度
     */
    public static final int MAX_LINE_LENGTH = 1920;
    /**
     * 最小分辨率最小宽度 *
     */
    public static final int MIN_LINE_LENGTH = 480;


    /**
     * 最大比特率 *
     */
    public static final int MAX_BITRATE = 8000000;
    /**
     * 最小比特率 *
     */
    public static final int MIN_BITRATE = 500000;

    /**
     * 最大帧率 *
     */
    public static final int MAX_FPS = 60;
    /**
     * 最小帧率 *
     */
    public static final int MIN_FPS = 10;

    /**
     * Each level maps by name to the interface of the same resolution below.
     */
    public enum Level {
        LEVEL_1080P, LEVEL_720P, LEVEL_480P
    }

    /**
     * Presets are portrait (width smaller than height). The 1080P height of 1920 equals
     * MAX_LINE_LENGTH, and its 7,680,000 bitrate is under MAX_BITRATE's 8,000,000.
     */
    public interface Level1080P {
        int WIDTH = 1080;
        int HEIGHT = 1920;
        int BITRATE = 7680000;
    }

    public interface Level720P {
        int WIDTH = 720;
        int HEIGHT = 1280;
        int BITRATE = 3200000;
    }

    /**
     * The 480P width of 480 equals MIN_LINE_LENGTH, and its 1,600,000 bitrate is above
     * MIN_BITRATE's 500,000.
     */
    public interface Level480P {
        int WIDTH = 480;
        int HEIGHT = 640;
        int BITRATE = 1600000;
    }
}
