// Stand-in for the camera library's camera-to-encoder pipeline.
package com.tdcq.cameralib;

import android.app.Activity;
import android.view.TextureView;

import com.tdcq.cameralib.camera.camera2.Camera2Impl;
import com.tdcq.cameralib.codec.IEncodeListener;
import com.tdcq.cameralib.codec.hard.HardEncoder;

/**
 * Holds the camera and encoder given by either init method and only forwards calls to them; unlike
 * the library's pipeline, no camera frames ever reach the encoder here.
 */
public class CameraEncoder {
    private final Activity activity;
    private final TextureView textureView;
    private Camera2Impl camera;
    private HardEncoder encoder;

    public CameraEncoder(Activity activity, TextureView textureView) {
        this.activity = activity;
        this.textureView = textureView;
    }

    public void initCameraEncoder(Camera2Impl camera, HardEncoder encoder) {
        this.camera = camera;
        this.encoder = encoder;
    }

    public void createDefaultCameraEncoder(IEncodeListener listener) {
        encoder = new HardEncoder(listener);
        encoder.initEncoder(1280, 720);
        camera = new Camera2Impl(activity, textureView);
        camera.setDefaultResolution(1280, 720);
        camera.initEncoder(encoder);
        camera.initColorFormat(encoder.getEncoderSupportColorFormat());
    }

    public void startEncoder() {
        if (encoder != null) {
            openCamera();
            encoder.start();
        }
    }

    public void stopEncoder() {
        if (encoder != null) {
            encoder.stop();
        }
    }

    public void switchCamera() {
        if (camera != null) {
            camera.switchCamera();
        }
    }

    public void closeCamera() {
        if (camera != null) {
            camera.close();
        }
    }

    public void openCamera() {
        if (camera != null) {
            camera.open();
        }
    }
}
