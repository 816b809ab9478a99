package com.evrebex.synevel.screensharesdk.mirror.video.framecontrol;

/**
 * DEFAULT: the encoder reads the virtual display directly and repeats the last frame itself.
 * OPENGL_CONTROL: frames pass through OpenGlFpsControl, which paces them.
 */
public enum FpsControlType {
    DEFAULT,
    OPENGL_CONTROL
}
