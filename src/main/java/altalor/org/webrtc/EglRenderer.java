/*
 * Renders incoming video frames with OpenGL ES onto an EGL surface owned by a dedicated handler
 * thread, and can also copy frames into Bitmaps for one-shot capture listeners. Frames arrive on
 * any thread through onFrame or renderFrame and are kept as a single retained pendingFrame under
 * frameLock. Each arrival posts renderFrameOnRenderThread, which applies the fps limit, picks a
 * Uniform, Boxed or UniformToFill layout from the stretch settings, draws through VideoFrameDrawer
 * and swaps buffers. Most public methods post work to the render thread under handlerLock. init
 * must run before anything can be posted, and release frees GL state at the front of the queue,
 * quits the looper and drops the held frame. Counters are kept under statisticsLock and logged
 * every four seconds by a runnable that reschedules itself.
 */
package altalor.org.webrtc;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Serves both as a VideoRenderer callback for I420 frames and as a VideoSink for VideoFrame; both
 * paths end in onFrame.
 */
public class EglRenderer implements VideoRenderer.Callbacks, VideoSink {
    private static final String TAG = "EglRenderer";
    private static final long LOG_INTERVAL_SEC = 4L;
    private static final int MAX_SURFACE_CLEAR_COUNT = 3;

    /**
     * One capture request; notifyCallbacks removes each entry as soon as it hands its listener a
     * Bitmap or null, so a request fires at most once.
     */
    public static class FrameListenerAndParams {
        public final FrameListener listener;
        /**
         * Multiplies the frame's rotated width and height to give the Bitmap size, truncated to
         * int.
         */
        public final float scale;
        public final RendererCommon.GlDrawer drawer;
        /**
         * When true, the listener fires only on a frame that was actually drawn to the screen, so
         * it waits while the fps limit skips frames or drawing is paused.
         */
        public final boolean applyFpsReduction;

        public FrameListenerAndParams(FrameListener frameListener, float f, RendererCommon.GlDrawer glDrawer, boolean z) {
            listener = frameListener;
            scale = f;
            drawer = glDrawer;
            applyFpsReduction = z;
        }
    }

    /**
     * Creates the EGL window surface on the render thread from whatever Surface or SurfaceTexture
     * was last given to setSurface. run and setSurface share the instance lock, so a surface swap
     * cannot interleave with creation.
     */
    public class EglSurfaceCreation implements Runnable {
        private Object surface;

        private EglSurfaceCreation() {
        }

        @Override
        public synchronized void run() {
            // Does nothing when no surface is set, EGL is not created yet, or a surface already
            // exists, so the post made by init is a no-op until a surface has been supplied.
            if (surface != null && eglBase != null && !eglBase.hasSurface()) {
                Object obj = surface;
                if (obj instanceof Surface) {
                    eglBase.createSurface((Surface) surface);
                } else if (obj instanceof SurfaceTexture) {
                    eglBase.createSurface((SurfaceTexture) surface);
                } else {
                    // Any other type fails here on the render thread, not in the caller.
                    throw new IllegalStateException("Invalid surface: " + surface);
                }
                // Binds the context so later GL calls on this thread target the new surface; an
                // unpack alignment of 1 lets pixel rows of any width upload without row padding.
                eglBase.makeCurrent();
                GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            }
        }

        public synchronized void setSurface(Object obj) {
            surface = obj;
        }
    }

    /**
     * Invoked on the render thread when drawing a frame throws GlUtil.GlOutOfMemoryException.
     */
    public interface ErrorCallback {
        void onGlOutOfMemory();
    }

    /**
     * Called on the render thread with the captured Bitmap, or with null when the scaled size
     * truncates to zero.
     */
    public interface FrameListener {
        void onFrame(Bitmap frame);
    }

    /**
     * Records which shader coordinates the drawer currently holds, so the render methods call
     * updateShaderCoord only when the layout type changes.
     */
    public enum RenderType {
        Normal,
        HorizontalBox,
        VerticalBox
    }

    /**
     * These eight fields hold the values last logged by logRenderViewInfo and are used only to
     * suppress repeated log lines.
     */
    private int frame_width = 0;
    private int frame_height = 0;
    private int surface_width = 0;
    private int surface_height = 0;
    private float view_width = 0.0f;
    private float view_height = 0.0f;
    private int viewport_x = 0;
    private int viewport_y = 0;

    /**
     * One shared instance, so releaseEglSurface can remove a queued creation by identity.
     */
    private final EglSurfaceCreation eglSurfaceCreationRunnable = new EglSurfaceCreation();

    /**
     * 根据父View的宽度和高度放缩的倍率
     */
    private VideoRenderer.JavaStretchContext stretchContext = new VideoRenderer.JavaStretchContext(false,
            VideoRenderer.JViewboxStretch.Uniform, VideoRenderer.JViewboxStretch.Uniform, 16, 9);
    /**
     * 由 stretchContext 计算得出的最终放缩设置
     */
    private VideoRenderer.JavaStretchContext determinedContext = stretchContext.determineFinalStretch();
    /**
     * Read and written only by the three render methods on the render thread.
     */
    private RenderType lastRenderType = RenderType.Normal;
    private final String name;
    private boolean mirror;
    /**
     * Guards renderThreadHandler, which is null before init and after release; every post checks
     * it under this lock.
     */
    private final Object handlerLock;
    private Handler renderThreadHandler;
    /**
     * Touched only inside runnables on the render thread, so the list needs no lock of its own.
     */
    private final ArrayList<FrameListenerAndParams> frameListeners;
    /**
     * Volatile because it is set from any thread and read on the render thread.
     */
    private volatile ErrorCallback errorCallback;
    private final Object fpsReductionLock;
    /**
     * Both fps fields are guarded by fpsReductionLock; minRenderPeriodNs starts at 0, which means
     * every frame is drawn.
     */
    private long nextFrameTimeNs;
    private long minRenderPeriodNs;
    private EglBase eglBase;

    private final VideoFrameDrawer frameDrawer;
    private RendererCommon.GlDrawer drawer;
    private final Matrix drawMatrix;
    private final Object frameLock;
    /**
     * The newest frame, holding one reference owned by this renderer; onFrame replaces it and
     * release frees it, while rendering leaves it in place.
     */
    private VideoFrame pendingFrame;
    private final Object layoutLock;
    /**
     * Stored under layoutLock by setLayoutAspectRatio.
     */
    private float layoutAspectRatio;
    private final Object statisticsLock;
    /**
     * Counters for the current logging window; resetStatistics zeroes them each time statistics
     * are logged.
     */
    private int framesReceived;
    private int framesDropped;
    private int framesRendered;
    private long statisticsStartTimeNs;
    private long renderTimeNs;
    private long renderSwapBufferTimeNs;

    private final Runnable logStatisticsRunnable;
    /**
     * Created lazily on the first capture with a non-zero size, then resized and reused for later
     * captures.
     */
    private GlTextureFrameBuffer bitmapTextureFramebuffer;

    public EglRenderer(String str) {
        handlerLock = new Object();
        frameListeners = new ArrayList<>();
        fpsReductionLock = new Object();
        frameDrawer = new VideoFrameDrawer();
        drawMatrix = new Matrix();
        frameLock = new Object();
        layoutLock = new Object();
        statisticsLock = new Object();
        // Logs, then reposts itself four seconds later while a handler exists; removeCallbacks
        // first keeps at most one copy queued.
        this.logStatisticsRunnable = new Runnable() {
            @Override
            public void run() {
                EglRenderer.this.logStatistics();
                synchronized (handlerLock) {
                    if (renderThreadHandler != null) {
                        renderThreadHandler.removeCallbacks(EglRenderer.this.logStatisticsRunnable);
                        renderThreadHandler.postDelayed(EglRenderer.this.logStatisticsRunnable, TimeUnit.SECONDS.toMillis(4L));
                    }
                }
            }
        };

        this.name = str;
    }

    private void logE(String str, Throwable th) {
        Logging.e("EglRenderer", this.name + str, th);
    }

    private void logD(String str) {
        Logging.d("EglRenderer", this.name + str);
    }

    /**
     * Average per frame in microseconds, e.g. 200,000,000 ns over 100 frames is 2,000,000 ns,
     * printed as "2000 μs"; a zero count gives "NA" instead of dividing by zero.
     */
    private String averageTimeAsString(long j, int i) {
        if (i <= 0) {
            return "NA";
        }
        return TimeUnit.NANOSECONDS.toMicros(j / ((long) i)) + " μs";
    }

    /**
     * Render fps is framesRendered times one second in ns over the elapsed time, e.g. 100 frames
     * in 4,000,000,000 ns gives "25.0".
     */
    private void logStatistics() {
        long nanoTime = System.nanoTime();
        synchronized (statisticsLock) {
            long j = nanoTime - statisticsStartTimeNs;
            // An elapsed time of zero or less would make the fps division meaningless, so nothing
            // is logged or reset.
            if (j <= 0) {
                return;
            }
            float nanos = (float) (((long) framesRendered) * TimeUnit.SECONDS.toNanos(1)) / ((float) j);
            String str = "Duration: " + TimeUnit.NANOSECONDS.toMillis(j) + " ms." + " Frames received: " + framesReceived + ". Dropped: " + framesDropped + ". Rendered: " + framesRendered + ". Render fps: " + String.format(Locale.US, "%.1f", new Object[]{Float.valueOf(nanos)}) + ". Average render time: " + averageTimeAsString(renderTimeNs, framesRendered) + ". Average swapBuffer time: " + averageTimeAsString(renderSwapBufferTimeNs, framesRendered) + ". this: " + this.toString();
            logD(str);
            // The new window starts at the same nanoTime used for this duration, so no time falls
            // between two windows.
            resetStatistics(nanoTime);
        }
    }

    private void resetStatistics(long j) {
        synchronized (statisticsLock) {
            statisticsStartTimeNs = j;
            framesReceived = 0;
            framesDropped = 0;
            framesRendered = 0;
            renderTimeNs = 0;
            renderSwapBufferTimeNs = 0;
        }
    }

    /**
     * Starts the render thread and blocks until the EGL context exists on it; iArr is passed to
     * EglBase as the config attributes, and a null context creates an EGL10 base without sharing.
     */
    public void init(EglBase.Context context, int[] iArr, RendererCommon.GlDrawer glDrawer) {
        synchronized (handlerLock) {
            // A second init throws; release nulls the handler, so init may run again after
            // release.
            if (renderThreadHandler != null) {
                throw new IllegalStateException(this.name + "Already initialized");
            }
            logD("Initializing EglRenderer, this: " + toString());
            drawer = glDrawer;
            HandlerThread handlerThread = new HandlerThread(this.name + "EglRenderer");
            handlerThread.start();
            renderThreadHandler = new Handler(handlerThread.getLooper());
            // Runs at the front of the queue and waits for completion, so eglBase is set before
            // init returns.
            ThreadUtils.invokeAtFrontUninterruptibly(renderThreadHandler, () -> {
                if (context == null) {
                    logD("EglBase10.create context");
                    eglBase = EglBase.createEgl10(iArr);
                } else {
                    logD("EglBase.create shared context");
                    eglBase = EglBase.create(context, iArr);
                }
            });
            // Creates a surface that createEglSurface stored before init, since its own post was
            // dropped while no handler existed.
            renderThreadHandler.post(eglSurfaceCreationRunnable);
            long nanoTime = System.nanoTime();
            resetStatistics(nanoTime);
            // Schedules the first statistics log; the runnable keeps itself going after that.
            renderThreadHandler.postDelayed(logStatisticsRunnable, TimeUnit.SECONDS.toMillis(4L));
        }
    }

    /**
     * Creation happens later on the render thread; this call returns at once.
     */
    public void createEglSurface(Surface surface) {
        createEglSurfaceInternal(surface);
    }

    public void createEglSurface(SurfaceTexture surfaceTexture) {
        createEglSurfaceInternal(surfaceTexture);
    }

    /**
     * The surface is stored even when not initialized, so a later init still creates it.
     */
    private void createEglSurfaceInternal(Object obj) {
        eglSurfaceCreationRunnable.setSurface(obj);
        postToRenderThread(eglSurfaceCreationRunnable);
    }

    /**
     * Blocks the caller until the drawers, framebuffer and EGL state are freed on the render
     * thread.
     */
    public void release() {
        logD("Releasing." + this.toString());
        CountDownLatch countDownLatch = new CountDownLatch(1);
        synchronized (handlerLock) {
            if (renderThreadHandler == null) {
                logD("Already released");
                return;
            }
            renderThreadHandler.removeCallbacks(logStatisticsRunnable);
            // Put at the front so the cleanup runs before any queued render; later renders find
            // eglBase null and drop their frame.
            renderThreadHandler.postAtFrontOfQueue(() -> {
                if (drawer != null) {
                    drawer.release();
                    drawer = null;
                }
                frameDrawer.release();

                if (bitmapTextureFramebuffer != null) {
                    bitmapTextureFramebuffer.release();
                    bitmapTextureFramebuffer = null;
                }

                if (eglBase != null) {
                    logD("eglBase detach and release.");
                    eglBase.detachCurrent();
                    eglBase.release();
                    eglBase = null;
                }

                countDownLatch.countDown();
            });
            Looper myLooper = renderThreadHandler.getLooper();

            // quitSafely lets messages already queued finish before the looper stops.
            renderThreadHandler.post(() -> {
                logD("Quitting render thread.");
                myLooper.quitSafely();
            });
            // Nulling under the lock makes onFrame, refresh and the other posting methods stop
            // queuing work from here on.
            renderThreadHandler = null;
        }

        // Waits outside handlerLock; the latch opens once the front-of-queue cleanup has run.
        ThreadUtils.awaitUninterruptibly(countDownLatch);
        synchronized (frameLock) {
            if (pendingFrame != null) {
                pendingFrame.release();
                pendingFrame = null;
            }
        }
        logD("Releasing done." + this.toString());
    }

    /**
     * Calls runnable after the surface is released, on the render thread, or directly on the
     * caller's thread when not initialized.
     */
    public void releaseEglSurface(Runnable runnable) {
        // Clearing first turns any later run of the creation runnable into a no-op, so a released
        // surface is not recreated.
        eglSurfaceCreationRunnable.setSurface(null);
        synchronized (handlerLock) {
            if (renderThreadHandler != null) {
                renderThreadHandler.removeCallbacks(eglSurfaceCreationRunnable);
                // At the front so the surface goes before any queued frame tries to draw on it.
                renderThreadHandler.postAtFrontOfQueue(() -> {
                    if (eglBase != null) {
                        eglBase.detachCurrent();
                        eglBase.releaseSurface();
                    }
                    runnable.run();
                });
                return;
            }
        }
        runnable.run();
    }

    /**
     * screenshot callback
     */
    public void addFrameListener(FrameListener frameListener, float f) {
        // Uses the renderer's own drawer and fires regardless of fps reduction.
        addFrameListener(frameListener, f, (RendererCommon.GlDrawer) null, false);
    }

    public void addFrameListener(FrameListener frameListener, float f, RendererCommon.GlDrawer glDrawer) {
        addFrameListener(frameListener, f, glDrawer, false);
    }

    /**
     * A null glDrawer is replaced by the renderer's drawer when the post runs; when not
     * initialized the post, and with it the listener, is dropped.
     */
    public void addFrameListener(FrameListener frameListener, float f, RendererCommon.GlDrawer glDrawer, boolean z) {
        postToRenderThread(() -> {
            RendererCommon.GlDrawer glDrawer1 = glDrawer;
            if (glDrawer1 == null) {
                glDrawer1 = drawer;
            }
            frameListeners.add(new FrameListenerAndParams(frameListener, f, glDrawer1, z));
        });
    }

    /**
     * Blocks until the posted removal runs; entries are matched by identity and every match is
     * removed.
     */
    public void removeFrameListener(FrameListener frameListener) {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        synchronized (handlerLock) {
            if (renderThreadHandler == null) {
                return;
            }
            // On the render thread the wait below could never end, because the posted task would
            // queue behind this call, so it throws instead.
            if (Thread.currentThread() == this.renderThreadHandler.getLooper().getThread()) {
                throw new RuntimeException("removeFrameListener must not be called on the render thread.");
            }
            renderThreadHandler.post(() -> {
                countDownLatch.countDown();
                Iterator<FrameListenerAndParams> iterator = frameListeners.iterator();
                while (iterator.hasNext()) {
                    if (iterator.next().listener == frameListener) {
                        iterator.remove();
                    }
                }
            });
        }
        ThreadUtils.awaitUninterruptibly(countDownLatch);
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Logs each element of the render thread's current stack through logD, for diagnosing a
     * stalled thread.
     */
    public void printStackTrace() {
        synchronized (handlerLock) {
            Handler handler = renderThreadHandler;
            Thread thread = handler == null ? null : handler.getLooper().getThread();

            if (thread != null) {
                StackTraceElement[] stackTrace = thread.getStackTrace();
                if (stackTrace.length > 0) {
                    logD("EglRenderer stack trace:");

                    for (StackTraceElement stackTraceElement : stackTrace) {
                        logD(stackTraceElement.toString());
                    }
                }
            }
        }

    }

    /**
     * Applies to on-screen drawing and to captured Bitmaps alike.
     */
    public void setMirror(boolean z) {
        logD("setMirror: " + z);
        synchronized (layoutLock) {
            mirror = z;
        }
    }

    /**
     * when 'fps' is zero, pause frame update.
     */
    public void setFpsReduction(float f) {
        logD("setFpsReduction: " + f);

        // f = 15 gives about 66,666,666 ns between frames; f <= 0 stores Long.MAX_VALUE, which
        // pauses drawing; positive infinity gives 0, which removes the limit.
        synchronized (fpsReductionLock) {
            long j = minRenderPeriodNs;
            if (f <= 0.0f) {
                minRenderPeriodNs = Long.MAX_VALUE;
            } else {
                minRenderPeriodNs = (long) (((float) TimeUnit.SECONDS.toNanos(1)) / f);
            }

            // Resetting the schedule only on a change lets the next frame draw at once under the
            // new rate.
            if (minRenderPeriodNs != j) {
                nextFrameTimeNs = System.nanoTime();
            }
        }
    }

    /**
     * paused frame update.
     */
    public void pauseVideo() {
        setFpsReduction(0.0f);
    }

    /**
     * enable frame update.
     */
    public void disableFpsReduction() {
        setFpsReduction(Float.POSITIVE_INFINITY);
    }

    /**
     * Only stored here, under layoutLock.
     */
    public void setLayoutAspectRatio(float f) {
        logD("setLayoutAspectRatio: " + f);
        synchronized (layoutLock) {
            layoutAspectRatio = f;
        }
    }

    /**
     * The passed object itself becomes stretchContext, so the render thread later writes the
     * surface size into it as render_width and render_height.
     */
    public void setStretch(VideoRenderer.JavaStretchContext context) {
        logD("setStretch:"
                + " stretch_applied:" + context.stretch_applied
                + " horizontalStretch:" + context.horizontalStretch
                + " verticalStretch:" + context.verticalStretch
                + " horizontal_canvas_horizontal_frame_stretch:" + context.horizontal_canvas_horizontal_frame_stretch
                + " horizontal_canvas_portrait_frame_stretch:" + context.horizontal_canvas_portrait_frame_stretch
                + " portrait_canvas_horizontal_frame_stretch:" + context.portrait_canvas_horizontal_frame_stretch
                + " portrait_canvas_portrait_frame_stretch:" + context.portrait_canvas_portrait_frame_stretch
                + " boxed_canvas_horizontal_frame_stretch:" + context.boxed_canvas_horizontal_frame_stretch
                + " boxed_canvas_portraitl_frame_stretch:" + context.boxed_canvas_portraitl_frame_stretch
                + " this:" + this.toString()
        );
        synchronized (layoutLock) {
            stretchContext = context;
            determinedContext = stretchContext.determineFinalStretch();
        }
    }

    @Override
    public void onFrame(VideoFrame videoFrame) {
        boolean z = false;
        synchronized (statisticsLock) {
            framesReceived++;
        }

        synchronized (handlerLock) {
            if (renderThreadHandler == null) {
                logD("Dropping frame - Not initialized or already released. " + this.toString());
                return;
            }

            synchronized (frameLock) {
                // A frame already held counts as dropped; because rendering leaves pendingFrame
                // set, this holds for every frame after the first until release.
                if (pendingFrame != null) {
                    z = true;
                }
                VideoFrame videoFrame2 = pendingFrame;
                if (videoFrame2 != null) {
                    videoFrame2.release();
                }
                pendingFrame = videoFrame;
                // Takes the renderer's own reference, so the frame outlives the caller's release.
                pendingFrame.retain();
                // Each queued render draws whatever is pending when it runs, so several posts can
                // draw the same newest frame.
                renderThreadHandler.post(() -> renderFrameOnRenderThread());
            }
        }

        if (z) {
            synchronized (statisticsLock) {
                ++framesDropped;
            }
        }
    }

    @Override
    public void renderFrame(VideoRenderer.I420Frame i420Frame) {
        VideoFrame videoFrame = i420Frame.toVideoFrame();

        onFrame(videoFrame);
        // Drops the reference from toVideoFrame; onFrame has already retained its own.
        videoFrame.release();
    }

    /**
     * 请求渲染线程重新渲染当前保留的帧 size 次
     */
    public void refresh(final int size) {
        synchronized (handlerLock) {
            if (renderThreadHandler == null) return;
            // Each post draws the held frame again, still subject to the fps limit; a size of zero
            // or less posts nothing.
            for (int i = 0; i < size; i++) {
                renderThreadHandler.post(() -> renderFrameOnRenderThread());
            }
        }
    }

    /**
     * Work is silently dropped when not initialized or already released.
     */
    private void postToRenderThread(Runnable runnable) {
        synchronized (handlerLock) {
            Handler handler = renderThreadHandler;
            if (handler != null) {
                handler.post(runnable);
            }
        }
    }

    /**
     * Skips when there is no surface; the swap is needed for the cleared buffer to become visible.
     */
    private void clearSurfaceOnRenderThread(float f, float f2, float f3, float f4) {
        EglBase eglBase = this.eglBase;
        if (eglBase != null && eglBase.hasSurface()) {
            logD("clearSurface");
            GLES20.glClearColor(f, f2, f3, f4);
            GLES20.glClear(16384);
            this.eglBase.swapBuffers();
        }
    }

    /**
     * 清空一帧画面 。
     * clearImage(float r, float g, float b, float a)中的四个参数用于指定填充的颜色。
     * clearImage(float r, float g, float b, float a)是异步的，当它返回时，可能渲染并未实际改变，因为真正的渲染行为随后才发生,
     */
    public void clearImage(float r, float g, float b, float a) {
        synchronized (handlerLock) {
            if (renderThreadHandler == null) return;
            // At the front of the queue, so the clear shows before queued renders, which then draw
            // the held frame over it.
            renderThreadHandler.postAtFrontOfQueue(() -> clearSurfaceOnRenderThread(r, g, b, a));
        }
    }

    /**
     * 清空一帧画面 。
     */
    public void clearImage() {
        clearImage(0.0f, 0.0f, 0.0f, 0.0f);
    }

    /**
     * Called on the caller's thread, straight into frameDrawer, without posting to the render
     * thread.
     */
    public void addWatermark(int id, VideoRenderer.TextInfo renderInfo) {
        logD("addWatermark ");
        frameDrawer.addWatermark(id, renderInfo);
    }

    public void RemoveTextInfo(int watermark_id) {
        logD("RemoveTextInfo ");
        frameDrawer.RemoveTextInfo(watermark_id);
    }

    /**
     * Draws the pending frame once on the render thread and then runs frame listeners; it reads
     * the layout settings, the fps schedule and the surface size.
     */
    private void renderFrameOnRenderThread() {
        VideoFrame frame;

        // The pending frame stays referenced so that refresh() can draw it again.
        synchronized (this.frameLock) {
            if (this.pendingFrame == null) {
                return;
            }
            frame = this.pendingFrame;
            // A separate reference keeps this frame alive if onFrame replaces and releases
            // pendingFrame during the draw; it is released on every exit path.
            frame.retain();
        }

        // Without an EGL surface nothing can be drawn, and even the listeners are skipped.
        if (eglBase == null || !eglBase.hasSurface()) {
            logD("Dropping frame - No surface");
            frame.release();
            return;
        }
        boolean z = false;
        // Long.MAX_VALUE keeps z false (paused), a period of zero or less always draws, and a
        // positive period draws only once nextFrameTimeNs is reached.
        synchronized (fpsReductionLock) {
            if (minRenderPeriodNs != Long.MAX_VALUE) {
                if (minRenderPeriodNs <= 0) {
                    z = true;
                } else {
                    long nanoTime = System.nanoTime();
                    // A skipped frame still reaches notifyCallbacks with z false.
                    if (nanoTime < nextFrameTimeNs) {
                        logD("Skipping frame rendering - fps reduction is active.");
                    } else {
                        // With a 40 ms period, nextFrameTimeNs at 100 ms and now at 110 ms, the
                        // next slot becomes 140 ms; if rendering fell behind, max moves it up to
                        // now.
                        long j = nextFrameTimeNs + minRenderPeriodNs;
                        nextFrameTimeNs = j;
                        // Never schedule the next frame in the past.
                        nextFrameTimeNs = Math.max(j, nanoTime);
                        z = true;
                    }
                }
            }
        }
        // Render time counts from here, so layout choice and drawing are included with the swap.
        long nanoTime2 = System.nanoTime();
        int rotatedWidth = frame.getRotatedWidth();
        int rotatedHeight = frame.getRotatedHeight();
        int originWidth = frame.getOriginWidth();
        int originHeight = frame.getOriginHeight();

        // The matrix works in texture coordinates from 0 to 1, so the translations put the flip
        // around the centre 0.5.
        drawMatrix.reset();
        // 将图像中心移动到 drawMatrix 的坐标 0,0 (也即左上角)
        drawMatrix.preTranslate(0.5f, 0.5f);
        // 左右镜像 mirror.
        if (mirror || (frame.getEnableMirror())) {
            drawMatrix.preScale(-1f, 1f);
        }

        drawMatrix.preScale(1f, 1f);
        // 图像中心移回至画布中心
        drawMatrix.preTranslate(-0.5f, -0.5f);

        try {
            // With z false there is no clear, draw or swap; only listeners run.
            if (z) {
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(16384);

                int cnt_width;
                int cnt_height;
                // For an OES texture whose origin size differs from its rotated size, the origin
                // size is used; e.g. origin 1280x720 with rotated 720x1280 gives 1280x720.
                if (frame.getBuffer() instanceof VideoFrame.TextureBuffer
                        && ((VideoFrame.TextureBuffer) frame.getBuffer()).getType() == VideoFrame.TextureBuffer.Type.OES
                        && originWidth > 0 && originHeight > 0) {
                    if (originWidth != rotatedWidth || originHeight != rotatedHeight) {
                        cnt_width = originWidth;
                        cnt_height = originHeight;
                    } else {
                        cnt_width = rotatedWidth;
                        cnt_height = rotatedHeight;
                    }
                } else {
                    cnt_width = rotatedWidth;
                    cnt_height = rotatedHeight;
                }

                // Without stretch_applied every frame is drawn as Uniform.
                if (determinedContext.stretch_applied) {
                    VideoRenderer.JViewboxStretch stretch;
                    synchronized (layoutLock) {
                        // When the surface size no longer matches the sizes the context was
                        // computed for, they are written into stretchContext and the final stretch
                        // is worked out again.
                        if (determinedContext.render_width != eglBase.surfaceWidth() || determinedContext.render_height != eglBase.surfaceHeight()) {
                            stretchContext.render_width = eglBase.surfaceWidth();
                            stretchContext.render_height = eglBase.surfaceHeight();

                            determinedContext = stretchContext.determineFinalStretch();
                            logD("update determined stretch:"
                                    + " stretch_applied:" + determinedContext.stretch_applied
                                    + " horizontalStretch:" + determinedContext.horizontalStretch
                                    + " verticalStretch:" + determinedContext.verticalStretch
                                    + " horizontal_canvas_horizontal_frame_stretch:" + determinedContext.horizontal_canvas_horizontal_frame_stretch
                                    + " horizontal_canvas_portrait_frame_stretch:" + determinedContext.horizontal_canvas_portrait_frame_stretch
                                    + " portrait_canvas_horizontal_frame_stretch:" + determinedContext.portrait_canvas_horizontal_frame_stretch
                                    + " portrait_canvas_portrait_frame_stretch:" + determinedContext.portrait_canvas_portrait_frame_stretch
                                    + " boxed_canvas_horizontal_frame_stretch:" + determinedContext.boxed_canvas_horizontal_frame_stretch
                                    + " boxed_canvas_portraitl_frame_stretch:" + determinedContext.boxed_canvas_portraitl_frame_stretch
                                    + " this:" + this.toString()
                            );
                        }
                        // A square frame falls to verticalStretch, since only a strictly wider
                        // frame counts as horizontal.
                        if (cnt_width > cnt_height) {
                            stretch = determinedContext.horizontalStretch;
                        } else {
                            stretch = determinedContext.verticalStretch;
                        }
                    }
                    switch (stretch) {
                        case Uniform:
                            renderAsUniform(frame, cnt_width, cnt_height);
                            break;
                        case Boxed:
                            renderAsBoxed(frame, cnt_width, cnt_height);
                            break;
                        case UniformToFill:
                            renderAsUniformToFill(frame, cnt_width, cnt_height);
                            break;
                        // Any other stretch value is drawn as Uniform.
                        default:
                            renderAsUniform(frame, cnt_width, cnt_height);
                            break;
                    }
                } else {
                    renderAsUniform(frame, cnt_width, cnt_height);
                }

                long nanoTime3 = System.nanoTime();
                // The swap is timed on its own, in addition to the whole render time.
                eglBase.swapBuffers();
                long nanoTime4 = System.nanoTime();

                synchronized (statisticsLock) {
                    framesRendered++;
                    renderTimeNs += nanoTime4 - nanoTime2;
                    renderSwapBufferTimeNs += nanoTime4 - nanoTime3;
                }
            }
            // Runs even when z is false, so listeners without applyFpsReduction still get a
            // capture.
            notifyCallbacks(frame, z);
        } catch (GlUtil.GlOutOfMemoryException e) {
            logE("Error while drawing frame", e);

            ErrorCallback errorCallback = this.errorCallback;
            if (errorCallback != null) {
                errorCallback.onGlOutOfMemory();
            }

            // Attempt to free up some resources.
            if (drawer != null) {
                drawer.release();
            }
            frameDrawer.release();
            if (bitmapTextureFramebuffer != null) {
                bitmapTextureFramebuffer.release();
            }
        } finally {
            frame.release();
        }
    }

    /**
     * Fits the whole frame inside the surface, keeping its aspect ratio and centring it. For a
     * 1280x720 frame on a 1080x1920 surface, view is 1080x607.5, viewport_y is 656 and the drawn
     * height rounds to 608.
     */
    private void renderAsUniform(VideoFrame frame, int width, int height) {
        // Restores the full-rectangle coordinates if Boxed had replaced them.
        if (lastRenderType != RenderType.Normal) {
            lastRenderType = RenderType.Normal;
            drawer.updateShaderCoord(GlRectDrawer.FULL_RECTANGLE_BUF, GlRectDrawer.FULL_RECTANGLE_TEX_BUF);
        }
        float view_width;
        float view_height;
        int viewport_x;
        int viewport_y;
        // A portrait frame is first fitted to the surface height; if that is too wide, it is
        // fitted to the width and centred vertically instead.
        if (height > width) {
            view_height = eglBase.surfaceHeight();
            view_width = view_height * width / height;
            if (view_width > eglBase.surfaceWidth()) {
                view_width = Math.round(eglBase.surfaceWidth());
                view_height = Math.round(height * view_width / width);
                viewport_x = 0;
                viewport_y = Math.round((eglBase.surfaceHeight() - view_height) / 2.0f);
            } else {
                viewport_x = Math.round((eglBase.surfaceWidth() - view_width) / 2.0f);
                viewport_y = 0;
            }
        } else {
            view_width = eglBase.surfaceWidth();
            view_height = view_width * height / width;
            if (view_height > eglBase.surfaceHeight()) {
                view_height = Math.round(eglBase.surfaceHeight());
                view_width = Math.round(width * view_height / height);
                viewport_x = Math.round((eglBase.surfaceWidth() - view_width) / 2.0f);
                viewport_y = 0;
            } else {
                viewport_x = 0;
                viewport_y = Math.round((eglBase.surfaceHeight() - view_height) / 2.0f);
            }
        }

        logRenderViewInfo("Uniform", width, height, eglBase.surfaceWidth(), eglBase.surfaceHeight(),
                view_width, view_height, viewport_x, viewport_y);

        this.frameDrawer.drawFrame(frame, this.drawer, this.drawMatrix, viewport_x, viewport_y,
                Math.round(view_width), Math.round(view_height));
    }

    /**
     * Covers the whole surface, keeping the aspect ratio; the longer side overflows and a negative
     * viewport offset centres the crop. For a 720x1280 frame on 1000x1000, view is 1000x1778 and
     * viewport_y is -389.
     */
    private void renderAsUniformToFill(VideoFrame frame, int width, int height) {
        if (lastRenderType != RenderType.Normal) {
            lastRenderType = RenderType.Normal;
            drawer.updateShaderCoord(GlRectDrawer.FULL_RECTANGLE_BUF, GlRectDrawer.FULL_RECTANGLE_TEX_BUF);
        }
        int viewport_x;
        int viewport_y;
        float view_width;
        float view_height;

        // A portrait frame keeps the height fit if it already overflows the width; otherwise it is
        // scaled to the full width and overflows vertically.
        if (height > width) {
            view_height = eglBase.surfaceHeight();
            view_width = view_height * width / height;
            if (view_width > eglBase.surfaceWidth()) {
                viewport_x = Math.round((eglBase.surfaceWidth() - view_width) / 2.0f);
                viewport_y = 0;
            } else {
                view_width = Math.round(eglBase.surfaceWidth());
                view_height = Math.round(height * view_width / width);
                viewport_x = 0;
                viewport_y = Math.round((eglBase.surfaceHeight() - view_height) / 2.0f);
            }
        } else {
            view_width = eglBase.surfaceWidth();
            view_height = view_width * height / width;
            if (view_height > eglBase.surfaceHeight()) {
                viewport_x = 0;
                viewport_y = Math.round((eglBase.surfaceHeight() - view_height) / 2.0f);
            } else {
                view_height = Math.round(eglBase.surfaceHeight());
                view_width = Math.round(width * view_height / height);
                viewport_x = Math.round((eglBase.surfaceWidth() - view_width) / 2.0f);
                viewport_y = 0;
            }
        }
        logRenderViewInfo("Fill", width, height, eglBase.surfaceWidth(), eglBase.surfaceHeight(),
                view_width, view_height, viewport_x, viewport_y);
        this.frameDrawer.drawFrame(frame, this.drawer, this.drawMatrix, viewport_x, viewport_y,
                Math.round(view_width), Math.round(view_height));
    }

    /**
     * Picks between a plain oversized placement and a boxed one that swaps in coordinates from
     * GlRectDrawer.CreateBoxedCoord. A 720x1280 frame on a 1080x1920 surface takes the boxed
     * branch, giving view 1080x1920 at 0,0.
     */
    private void renderAsBoxed(VideoFrame frame, int width, int height) {
        int viewport_x;
        int viewport_y;
        float view_width;
        float view_height;
        if (height > width) {
            // This branch is taken when the height-fitted width is narrower than the surface and
            // the surface is not taller than wide. For 720x1280 on 1920x1080, view is 1080x1920 at
            // 420,-420.
            if (!(eglBase.surfaceHeight() * (float) width / height >= eglBase.surfaceWidth())
                    && eglBase.surfaceHeight() <= eglBase.surfaceWidth()) {
                if (lastRenderType != RenderType.Normal) {
                    this.lastRenderType = RenderType.Normal;
                    this.drawer.updateShaderCoord(GlRectDrawer.FULL_RECTANGLE_BUF, GlRectDrawer.FULL_RECTANGLE_TEX_BUF);
                }
                view_width = Math.round(eglBase.surfaceHeight());
                view_height = Math.round(height * view_width / width);
                viewport_x = Math.round((eglBase.surfaceWidth() - view_width) / 2.0f);
                viewport_y = Math.round((eglBase.surfaceHeight() - view_height) / 2.0f);
            } else {
                view_width = Math.round(eglBase.surfaceWidth());
                view_height = Math.round(height * view_width / width);
                viewport_y = Math.round((eglBase.surfaceHeight() - view_height) / 2.0f);
                // Coordinates are sent to the drawer only when lastRenderType changes, so later
                // frames of the same type reuse those already set.
                if (lastRenderType != RenderType.VerticalBox) {
                    lastRenderType = RenderType.VerticalBox;
                    FloatBuffer[] coords = GlRectDrawer.CreateBoxedCoord(width, height);
                    drawer.updateShaderCoord(coords[0], coords[1]);
                }
                viewport_x = 0;
            }
        } else {
            // The landscape mirror of the case above: for 1280x720 on 1080x1920, view is 1920x1080
            // at -420,420.
            if (!(eglBase.surfaceWidth() * (float) height / width >= eglBase.surfaceHeight())
                    && eglBase.surfaceWidth() <= eglBase.surfaceHeight()) {
                if (lastRenderType != RenderType.Normal) {
                    this.lastRenderType = RenderType.Normal;
                    this.drawer.updateShaderCoord(GlRectDrawer.FULL_RECTANGLE_BUF, GlRectDrawer.FULL_RECTANGLE_TEX_BUF);
                }
                view_height = Math.round(eglBase.surfaceWidth());
                view_width = Math.round(width * view_height / height);
                viewport_x = Math.round((eglBase.surfaceWidth() - view_width) / 2.0f);
                viewport_y = Math.round((eglBase.surfaceHeight() - view_height) / 2.0f);
            } else {
                view_height = Math.round(eglBase.surfaceHeight());
                view_width = Math.round(width * view_height / height);
                viewport_x = Math.round((eglBase.surfaceWidth() - view_width) / 2.0f);
                if (lastRenderType != RenderType.HorizontalBox) {
                    lastRenderType = RenderType.HorizontalBox;
                    FloatBuffer[] coords = GlRectDrawer.CreateBoxedCoord(width, height);
                    this.drawer.updateShaderCoord(coords[0], coords[1]);
                }
                viewport_y = 0;
            }
        }
        logRenderViewInfo("Boxed", width, height, eglBase.surfaceWidth(), eglBase.surfaceHeight(), view_width, view_height, viewport_x, viewport_y);
        this.frameDrawer.drawFrame(frame, this.drawer, this.drawMatrix, viewport_x, viewport_y,
                Math.round(view_width), Math.round(view_height));
    }

    /**
     * For each listener due now, draws the frame into an offscreen texture at the scaled size,
     * reads the pixels back into a Bitmap and hands it over on the render thread.
     */
    private void notifyCallbacks(VideoFrame videoFrame, boolean z) {
        if (!frameListeners.isEmpty()) {
            // The vertical flip makes the rows that glReadPixels returns bottom first land top
            // first in the Bitmap; only the mirror field is applied here, not the frame's own
            // mirror flag.
            drawMatrix.reset();
            drawMatrix.preTranslate(0.5f, 0.5f);
            if (mirror) {
                drawMatrix.preScale(-1f, 1f);
            }
            drawMatrix.preScale(1f, -1f);
            drawMatrix.preTranslate(-0.5f, -0.5f);
            Iterator<FrameListenerAndParams> iterator = frameListeners.iterator();
            while (iterator.hasNext()) {
                FrameListenerAndParams next = iterator.next();
                // Listeners that are skipped stay in the list for a later frame, while fired ones
                // are removed, making each request one-shot.
                if (z || !next.applyFpsReduction) {
                    iterator.remove();
                    // With scale 0.5, a 1280x720 frame gives 640x360; a scale small enough to
                    // truncate either side to zero yields a null callback.
                    int scaledWidth = (int) (next.scale * videoFrame.getRotatedWidth());
                    int scaledHeight = (int) (next.scale * videoFrame.getRotatedHeight());

                    if (scaledWidth == 0 || scaledHeight == 0) {
                        next.listener.onFrame(null);
                    } else {
                        if (this.bitmapTextureFramebuffer == null) {
                            this.bitmapTextureFramebuffer = new GlTextureFrameBuffer(6408);
                        }
                        this.bitmapTextureFramebuffer.setSize(scaledWidth, scaledHeight);
                        GLES20.glBindFramebuffer(36160, this.bitmapTextureFramebuffer.getFrameBufferId());
                        GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.bitmapTextureFramebuffer.getTextureId(), 0);
                        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                        GLES20.glClear(16384);
                        this.frameDrawer.drawFrame(videoFrame, next.drawer, this.drawMatrix, 0, 0, scaledWidth, scaledHeight);
                        // Four bytes per pixel, e.g. 640x360 needs 921,600 bytes, matching the
                        // ARGB_8888 Bitmap that copies from it.
                        ByteBuffer allocateDirect = ByteBuffer.allocateDirect(scaledWidth * scaledHeight * 4);
                        GLES20.glViewport(0, 0, scaledWidth, scaledHeight);
                        GLES20.glReadPixels(0, 0, scaledWidth, scaledHeight, 6408, 5121, allocateDirect);
                        // Rebinding the default framebuffer sends the next on-screen draw back to
                        // the window surface.
                        GLES20.glBindFramebuffer(36160, 0);
                        GlUtil.checkNoGLES2Error("EglRenderer.notifyCallbacks");
                        Bitmap createBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888);
                        createBitmap.copyPixelsFromBuffer(allocateDirect);
                        next.listener.onFrame(createBitmap);
                    }
                }
            }
        }
    }

    /**
     * Stores the new values and logs only when any of them differs from the last call, so a steady
     * layout logs once rather than every frame.
     */
    private void logRenderViewInfo(
            String type,
            int frame_width, int frame_height,
            int surface_width, int surface_height,
            float view_width, float view_height,
            int viewport_x, int viewport_y) {
        if (this.frame_width != frame_width
                || this.frame_height != frame_height
                || this.surface_width != surface_width
                || this.surface_height != surface_height
                || this.view_width != view_width
                || this.view_height != view_height
                || this.viewport_x != viewport_x
                || this.viewport_y != viewport_y) {
            this.frame_width = frame_width;
            this.frame_height = frame_height;
            this.surface_width = surface_width;
            this.surface_height = surface_height;
            this.view_width = view_width;
            this.view_height = view_height;
            this.viewport_x = viewport_x;
            this.viewport_y = viewport_y;

            String viewInfo = "RenderViewInfo"
                    + " type:" + type
                    + " frame:" + this.frame_width + "*" + this.frame_height
                    + " surface:" + this.surface_width + "*" + this.surface_height
                    + " view:" + this.view_width + "*" + this.view_height
                    + " viewPort:" + this.viewport_x + ":" + this.viewport_y
                    + " this:" + this;
            logD(viewInfo);
        }
    }
}
