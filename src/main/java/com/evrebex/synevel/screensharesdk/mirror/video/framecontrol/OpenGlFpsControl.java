/*
 * Paces frames to the encoder by redrawing the latest virtual-display frame with OpenGL ES at a
 * fixed interval. initSurface must run first to store the encoder surface and listener. The first
 * freshData call builds EGL on the calling thread, creates a SurfaceTexture-backed input surface
 * and passes it to the listener for the virtual display. Each later call sleeps until the next
 * slot and takes in a new frame if one was signalled. It then draws the frame over the whole
 * encoder surface, stamps and swaps it, and tells the listener. release stops later steps and
 * frees the GL objects.
 */
package com.evrebex.synevel.screensharesdk.mirror.video.framecontrol;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.view.Surface;

import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.mirror.MirrorHelper;
import com.evrebex.synevel.screensharesdk.mirror.video.MirrorVideoOption;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The virtual display draws into a SurfaceTexture; freshData(), called in a loop on one thread,
 * redraws the latest screen frame into the encoder's surface with OpenGL ES at the set frame
 * rate, so the encoder gets a steady rate whether the screen changes or not.
 */
public class OpenGlFpsControl implements IFpsControl {
    private static final String TAG = "OpenGlFpsControl";
    /**
     * EGL attribute key, set to 1 in setUpGl, asking for a config whose window surface can feed a
     * video encoder.
     */
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    /**
     * Passes the corner positions through unchanged and maps texture coordinates by the
     * SurfaceTexture transform matrix, so the producer's orientation and crop are applied.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n"
                    + "attribute vec4 aPosition;\n"
                    + "attribute vec4 aTexCoord;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "void main() {\n"
                    + "  gl_Position = aPosition;\n"
                    + "  vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
                    + "}\n";
    /**
     * A SurfaceTexture fills only external OES textures, so the sampler must be samplerExternalOES
     * and the extension line must come first.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n"
                    + "precision mediump float;\n"
                    + "varying vec2 vTexCoord;\n"
                    + "uniform samplerExternalOES sTexture;\n"
                    + "void main() {\n"
                    + "  gl_FragColor = texture2D(sTexture, vTexCoord);\n"
                    + "}\n";
    /**
     * Clip-space corners in triangle-strip order: bottom-left, bottom-right, top-left, top-right.
     * The two triangles cover the whole viewport.
     */
    private static final float[] VERTICES = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    /**
     * Texture corners in the same order as VERTICES, over the full 0..1 range before the transform
     * is applied.
     */
    private static final float[] TEX_COORDS = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final int mWidth;
    private final int mHeight;
    /**
     * Written by setFrameRate and read by every loop step; volatile so that a rate set from any
     * thread is seen.
     */
    private volatile long mFrameIntervalNs;
    private long mLastFrameNs = 0;
    private int mFrameCount = 0;

    private Surface mEncoderSurface;
    private FpsControlListener mListener;
    private EGLDisplay mEglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mEglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface mEglSurface = EGL14.EGL_NO_SURFACE;
    private SurfaceTexture mSurfaceTexture;
    private Surface mInputSurface;
    private int mProgram;
    private int mTextureId;
    private final float[] mTexMatrix = new float[16];
    /**
     * Set by the SurfaceTexture callback and cleared by the loop; volatile so the loop sees the
     * change.
     */
    private volatile boolean mFrameAvailable = false;
    /**
     * Stays false until the first frame is taken in, so the encoder gets nothing before real
     * screen content.
     */
    private boolean mHasFrame = false;
    private volatile boolean mReleased = false;

    public OpenGlFpsControl(MirrorVideoOption option) {
        mWidth = option.getEncodeRes().getWidth();
        mHeight = option.getEncodeRes().getHeight();
        setFrameRate(option.getFps());
    }

    @Override
    public void initSurface(Surface encoderSurface, FpsControlListener listener) {
        mEncoderSurface = encoderSurface;
        mListener = listener;
    }

    @Override
    public void setFrameRate(int fps) {
        // For 30 fps the interval is 1,000,000,000 / 30 = 33,333,333 ns. An fps of 0 or less is
        // clamped to 1, giving a one-second interval.
        mFrameIntervalNs = 1_000_000_000L / Math.max(1, fps);
    }

    /**
     * One step of the render loop: sets up GL on first use, waits for the next frame time, then
     * draws the latest screen frame (once there is one) into the encoder's surface.
     */
    public void freshData() throws InterruptedException {
        if (mReleased) {
            return;
        }
        // GL is set up lazily so that the EGL context is current on the thread running the loop.
        // Every later GL call in this class needs that.
        if (mEglSurface == EGL14.EGL_NO_SURFACE) {
            setUpGl();
            // The virtual display draws into the SurfaceTexture's surface, not into the encoder
            // surface.
            mListener.onCreateVirtualDisplay(mInputSurface);
        }
        // With the last slot at T, an interval of 33,333,333 and the time now at T+10,000,000, the
        // wait is 23,333,333 ns. That becomes a sleep of 23 ms plus 333,333 ns. A late step does
        // not sleep.
        long waitNs = mLastFrameNs + mFrameIntervalNs - System.nanoTime();
        if (waitNs > 0) {
            Thread.sleep(waitNs / 1_000_000, (int) (waitNs % 1_000_000));
        }
        // The slot time is taken after the sleep, so a late step moves later slots back rather
        // than catching up with a burst.
        mLastFrameNs = System.nanoTime();
        if (mFrameAvailable) {
            // The flag is cleared before the frame is taken in, so a frame that arrives meanwhile
            // sets it again for the next step.
            mFrameAvailable = false;
            mSurfaceTexture.updateTexImage();
            mSurfaceTexture.getTransformMatrix(mTexMatrix);
            mHasFrame = true;
        }
        // With no new frame the previous texture is drawn again, which keeps the encoder's input
        // rate steady.
        if (!mHasFrame) {
            return;
        }
        draw();
        // Stamps the frame with the slot's System.nanoTime value, the clock that
        // eglPresentationTimeANDROID expects.
        EGLExt.eglPresentationTimeANDROID(mEglDisplay, mEglSurface, mLastFrameNs);
        if (ScreenShare.getInstance().getDebug()) {
            MirrorHelper.sEncodeTimeMap.put(++mFrameCount, System.currentTimeMillis());
        }
        // The swap sends the frame to the encoder, and only then is the listener told.
        EGL14.eglSwapBuffers(mEglDisplay, mEglSurface);
        mListener.onDataUpdate();
    }

    private void setUpGl() {
        mEglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major version goes into version[0] and the minor version into version[1].
        EGL14.eglInitialize(mEglDisplay, version, 0, version, 1);
        int[] attributes = {
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Asks for at most one matching config; configs[0] is used below.
        EGL14.eglChooseConfig(mEglDisplay, attributes, 0, configs, 0, 1, count, 0);
        // An ES 2 context, matching the ES2 renderable bit and the shaders.
        mEglContext = EGL14.eglCreateContext(mEglDisplay, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        mEglSurface = EGL14.eglCreateWindowSurface(mEglDisplay, configs[0], mEncoderSurface,
                new int[]{EGL14.EGL_NONE}, 0);
        // Makes the context current on the calling thread, which freshData relies on for draw and
        // updateTexImage.
        EGL14.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);

        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(mProgram);

        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        mTextureId = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);

        mSurfaceTexture = new SurfaceTexture(mTextureId);
        // Frames from the virtual display arrive at the encode size, the same size draw uses for
        // its viewport.
        mSurfaceTexture.setDefaultBufferSize(mWidth, mHeight);
        // The callback only sets a flag; the frame is taken in on the loop thread, where the
        // context is current.
        mSurfaceTexture.setOnFrameAvailableListener(surfaceTexture -> mFrameAvailable = true);
        mInputSurface = new Surface(mSurfaceTexture);
        RLog.d(TAG, "setUpGl " + mWidth + "x" + mHeight);
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private void draw() {
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(mProgram, "uTexMatrix"), 1, false, mTexMatrix, 0);
        int position = GLES20.glGetAttribLocation(mProgram, "aPosition");
        GLES20.glEnableVertexAttribArray(position);
        // The stride is 8 bytes: two floats of 4 bytes each per vertex.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, floats(VERTICES));
        int texCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 8, floats(TEX_COORDS));
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private static FloatBuffer floats(float[] values) {
        // GL reads this buffer outside the Java heap, so it is direct and in native byte order.
        // For 8 floats it holds 32 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    @Override
    public void release() {
        // Set first, so every later freshData call returns without touching the freed objects.
        mReleased = true;
        if (mInputSurface != null) {
            mInputSurface.release();
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }
        // The display is still EGL_NO_DISPLAY unless setUpGl ran. The surface and context are
        // destroyed before the display is terminated.
        if (mEglDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglDestroySurface(mEglDisplay, mEglSurface);
            EGL14.eglDestroyContext(mEglDisplay, mEglContext);
            EGL14.eglTerminate(mEglDisplay);
        }
    }
}
