// Stand-in for the camera library's Camera2 source: a preview size and the encoder it feeds.
package com.tdcq.cameralib.camera.camera2;

import android.app.Activity;
import android.view.TextureView;

import com.tdcq.cameralib.codec.hard.HardEncoder;

/**
 * Here open, close and switchCamera only flip fields, and stored settings go unused; the library's
 * Camera2 source drives a camera, this stub opens none.
 */
public class Camera2Impl {
    final Activity activity;
    final TextureView textureView;
    int width;
    int height;
    int colorFormat;
    HardEncoder encoder;
    boolean open;
    boolean front;

    public Camera2Impl(Activity activity, TextureView textureView) {
        this.activity = activity;
        this.textureView = textureView;
    }

    public void setDefaultResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void initEncoder(HardEncoder encoder) {
        this.encoder = encoder;
    }

    public void initColorFormat(int colorFormat) {
        this.colorFormat = colorFormat;
    }

    public void open() {
        open = true;
    }

    public void close() {
        open = false;
    }

    public void switchCamera() {
        front = !front;
    }
}
