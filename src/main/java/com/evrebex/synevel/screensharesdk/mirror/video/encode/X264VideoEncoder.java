/*
 * Software H.264 path: frames drawn onto an ImageReader surface arrive as RGBA images on a private
 * HandlerThread, are converted to I420 with libyuv and are passed to the native x264 encoder. The
 * constructor starts the thread and initializes the native encoder. setEncoderParameter builds the
 * ImageReader and sets the native parameters, and getSurface returns a surface only after that. A
 * shared pause flag gates the image callback: pause, resume, reconfiguration and release all
 * change it, and images that arrive while it is set are closed without encoding. start and
 * requestKeyFrame do nothing.
 */
package com.evrebex.synevel.screensharesdk.mirror.video.encode;

import android.annotation.SuppressLint;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.mirror.video.MirrorVideoOption;
import com.evrebex.synevel.screensharesdk.mirror.video.framecontrol.FpsControlType;
import com.drasarel.x264.encoder.JniX264;
import com.wuwang.libyuv.YuvUtils;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import v5.EncoderHost;

/**
 * 类描述：x264软编码实现
 */
public class X264VideoEncoder implements IVideoEncoder {

    private static final String TAG = "X264VideoEncoder";


    @Override
    public void pause() {
        mIsPause.set(true);
    }

    @Override
    public void release() {
        RLog.d(TAG, "X264 encoder release");
        // Setting the pause flag first makes new images be dropped; the 200 ms sleep then blocks
        // the caller before the reader and the native encoder are closed.
        mIsPause.set(true);
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        mHandlerThread.quitSafely();
        mVideoEncodeListener = null;
        // The native encoder is closed only after the reader has been closed.
        mJniX264.closeX264Encode();
        mJniX264 = null;
    }

    @Override
    public void resume() {
        mIsPause.set(false);
    }

    @Override
    public void setVideoEncodeListener(VideoEncodeListener videoEncodeListener) {
        mVideoEncodeListener = videoEncodeListener;
    }

    @Override
    public void start() {

    }

    private MirrorVideoOption mOption;
    /**
     * Passed to JniX264 at construction.
     */
    private EncoderHost mX264Listener = new X264NoopListener(this);
    public HandlerThread mHandlerThread;
    private Handler mHandler;
    private ByteBuffer mRGBABuffer;
    private long mLastEncodeTime = 0L;
    /**
     * Minimum gap between encoded frames in nanoseconds: 1e9 / 30 = 33,333,333 until
     * setEncoderParameter recomputes it from the option's fps.
     */
    private long mFpsTimeInterval = (long) 1000000000 / 30;//超时时间单位为纳秒

    public ImageReader mImageReader;
    /**
     * Public millisecond timestamps written on each frame; this class never reads them.
     */
    public long rgba2yuv420StartTime = 0L;
    public long startEncodeH264Time = 0L;
    private VideoEncodeListener mVideoEncodeListener;
    private ByteBuffer mYuv420pBuffer;
    private JniX264 mJniX264;
    private AtomicBoolean mIsPause = new AtomicBoolean(false);

    public X264VideoEncoder() {
        // The thread is created with TAG and renamed before start; the Handler on its looper
        // delivers image callbacks.
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.setName("X264Encoder");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        mJniX264 = new JniX264(mX264Listener);
        mJniX264.initX264Encode();
    }

    /**
     * 发送推流
     *
     * @param h264Buf
     * @param len
     */
    private void sendEncodedFrame(byte[] h264Buf, int len) {
        // The timestamp is the current nanoTime in microseconds, not the frame's capture time. A
        // listener must be set before this is called.
        mVideoEncodeListener.onEncodeVideoData(h264Buf, len, System.nanoTime() / 1000);
    }

    @Override
    public Surface getSurface() {
        if (mImageReader != null) {
            // ImageReader returns the same Surface on every call, so all producers share one
            // input.
            return mImageReader.getSurface();
        }
        return null;
    }

    @Override
    public void onDateUpdate() {

    }

    /**
     * 请求编码关键帧
     */
    @Override
    public void requestKeyFrame() {
        //当前x264软编无法请求关键帧
    }

    private final ImageReader.OnImageAvailableListener mImageReaderListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            // Each acquired image is closed on every path, because the reader holds at most 2
            // images and stops delivering once both are held.
            Image image = reader.acquireNextImage();
            if (image == null) {
                return;
            } else if (mIsPause.get()) {
                image.close();
                return;
            } else if (mOption.getFpsControlType() == FpsControlType.DEFAULT && System.nanoTime() - mLastEncodeTime < mFpsTimeInterval) {
                //编码帧率控制
                image.close();
                return;
            }
            // Under DEFAULT fps control, images arriving sooner than mFpsTimeInterval after the
            // last encode were dropped above; for example, at 30 fps an image 20 ms after the last
            // one is closed. The time is taken before conversion, so the gap is measured from
            // encode start.
            mLastEncodeTime = System.nanoTime();
            try {
                int width = image.getWidth();
                int height = image.getHeight();
                Image.Plane[] planes = image.getPlanes();
                final Image.Plane plane = planes[0];
                int stride = plane.getRowStride();//行对齐，所以stride可能会大于width
                ByteBuffer buf = plane.getBuffer();//rgba数据
                // The RGBA staging buffer is reallocated only when it is too small. After rewind,
                // its remaining equals its capacity, so later frames of the same size reuse it.
                if (mRGBABuffer == null || mRGBABuffer.remaining() < buf.remaining()) {
                    mRGBABuffer = ByteBuffer.allocateDirect(buf.remaining());
                    RLog.d(TAG, "RGBA ByteBuffer allocateDirect: ");
                }
                mRGBABuffer.put(buf);
                mRGBABuffer.rewind();
                //rgba 转yuv420p
                if (mYuv420pBuffer == null || mYuv420pBuffer.remaining() < width * height * 3 / 2) {
                    // One I420 frame is width*height*3/2 bytes, e.g. 1280x720 gives 1,382,400; the
                    // buffer is reused while it is large enough.
                    mYuv420pBuffer = ByteBuffer.allocateDirect(width * height * 3 / 2);
                    mYuv420pBuffer.rewind();
                    RLog.d(TAG, "Yuv420p ByteBuffer allocateDirect: ");
                }
                rgba2yuv420StartTime = System.currentTimeMillis();
                // Source rows use the plane's row stride, which can exceed width*4 because of
                // padding. Destination Y rows are width bytes, and U and V rows are width/2.
                YuvUtils.RgbaToI420(16781376, mRGBABuffer, stride, mYuv420pBuffer,
                        width, width / 2, width / 2, width, height);
                startEncodeH264Time = System.currentTimeMillis();
                // The timestamp given to the native encoder is in milliseconds.
                mJniX264.encoderH264(mYuv420pBuffer, width * height * 3 / 2, System.currentTimeMillis());
            } catch (Exception e) {
                // Conversion or encode errors are logged and the frame is skipped; finally still
                // closes the image.
                RLog.d(TAG, "error: " + e.getMessage());
            } finally {
                image.close();
            }
        }
    };

    @Override
    @SuppressLint("WrongConstant")
    public void setEncoderParameter(MirrorVideoOption option) {
        try {
            RLog.d(TAG, "setEncoderParameter");
            // Pausing and then sleeping 100 ms makes the image callback drop frames while the
            // reader is replaced. The flag is cleared only on success, so a failure leaves the
            // encoder paused.
            mIsPause.set(true);
            mOption = option;
            // Integer division: 60 fps gives 16,666,666 ns. An fps of 0 throws
            // ArithmeticException, which the catch reports.
            mFpsTimeInterval = (long) (1000000000 / option.getFps());
            int width = option.getEncodeRes().getWidth();
            int height = option.getEncodeRes().getHeight();
            //停止推流
            Thread.sleep(100);
            if (mImageReader != null) {
                mImageReader.close();
                mImageReader = null;
            }
            // maxImages 2 bounds how many images can be held at once; the SuppressLint covers
            // passing a PixelFormat constant here.
            mImageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
            mImageReader.setOnImageAvailableListener(mImageReaderListener, mHandler);
            mJniX264.setParameter(width, height, option.getFps(), option.getBitrate());
            mIsPause.set(false);
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            RLog.d(TAG, "setEncoderParameter,error msg: " + errorMsg);
            if (mVideoEncodeListener != null) {
                mVideoEncodeListener.onPrepareEncoderFail(errorMsg);
            }
        }
    }

}
