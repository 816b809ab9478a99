package com.evrebex.synevel.screensharesdk.common.codec;

/**
 * A width and height in pixels. toString prints both, since mirror options are compared by their
 * text.
 */
public class Resolution {
    private int mWidth;
    private int mHeight;

    public Resolution(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    @Override
    public String toString() {
        return "Resolution{" + mWidth + "x" + mHeight + '}';
    }
}
