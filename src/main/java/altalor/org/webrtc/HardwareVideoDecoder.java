/*
 * Wraps an Android MediaCodec H.264 decoder whose output is drained on a dedicated HandlerThread.
 * decode() runs on the caller's thread: it copies each encoded frame into a codec input buffer and
 * records a FrameInfo with the same presentation time in the shared frameInfos deque. The output
 * thread runs a self-rescheduling CYCLE message and drains the codec. It pairs each output buffer
 * with its FrameInfo and passes a CallBackVideoFrame to the callback, either as a byte-buffer
 * index or, with a SurfaceTextureHelper, as a texture. release, flush and on-demand drains are
 * posted to the front of the handler queue, and the caller blocks on a CountDownLatch until the
 * output thread counts it down.
 */
package altalor.org.webrtc;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

// Hardware H.264 decoder backed by MediaCodec. Decoded frames are delivered either as
// byte buffers or, when a SurfaceTextureHelper is given, as textures. Output is pulled
// on a dedicated handler thread.

@TargetApi(16)
class HardwareVideoDecoder implements VideoDecoder,
                                      SurfaceTextureHelper.OnTextureFrameAvailableListener {
  /**
   * Interval between CYCLE messages; each cycle does one non-blocking dequeue of output.
   */
  private static int HANDLER_DEFAULT_DELAY_TIME_MS = 8;
  private static final String TAG = "HardwareVideoDecoder";

  /**
   * Message codes understood by HandlerMessage(). CYCLE reschedules itself, NO_CYCLE runs once,
   * and STOP, FLUSH and DEQUEUE_OUTPUT each count down a latch the caller is waiting on.
   */
  public class MessageType {
    public static final int CYCLE_MESSAGE = 0;
    public static final int NO_CYCLE_MESSAGE = 1;
    public static final int STOP_MESSAGE = 2;
    public static final int FLUSH_MESSAGE = 3;
    public static final int DEQUEUE_OUTPUT_MESSAGE = 4;

    private MessageType() {}
  }

  /**
   * Bounds how long decode() waits for the output thread to finish a DEQUEUE_OUTPUT request before
   * going on.
   */
  private static final int MEDIA_CODEC_DEQUEUE_OUTPUT_TIMEOUT_MS = 500;
  /**
   * Bounds the wait on flushDone in reinitDecode(); on timeout only an error is logged.
   */
  private static final int MEDIA_CODEC_FLUSH_TIMEOUT_MS = 5000;
  /**
   * Bounds the wait on releaseDone in releaseInternal(); after it the looper is quit whether or
   * not the codec was released.
   */
  private static final int MEDIA_CODEC_RELEASE_TIMEOUT_MS = 5000;
  /**
   * 500000 us, so each dequeueInputBuffer call in decode() can block for up to half a second.
   */
  private static final int DEQUEUE_INPUT_TIMEOUT_US = 500000;

  private static final int DEQUEUE_OUTPUT_BUFFER_TIMEOUT_US = 0;
  // Maximum number of decoded output buffers kept while waiting for a texture.
  private static final int MAX_QUEUED_OUTPUTBUFFERS = 3;
  /**
   * Passed as arg1 of the DEQUEUE_OUTPUT message sent when decode() finds no free input buffer, so
   * the output thread waits up to 30 ms for output.
   */
  private static int RENDER_FRAME_WAIT_MAX_TIME_MS = 30;

  /**
   * Number of consecutive MaybeRenderDecodedTextureBuffer() calls spent waiting for a texture
   * before the slow-texture warning is considered.
   */
  private static int MAX_WAIT_TEXTURE_READY_NUM = 2000;
  /**
   * Gap in milliseconds since the previous over-limit check that triggers the slow-texture
   * warning.
   */
  private static int MAX_WAIT_TEXTURE_READY_TIME_MS = 1000;
  private static final int SEND_FRONT_MSG_DEFAULT_NUM = 3;


  /**
   * Keys read from the codec's output MediaFormat in reformat(); the crop keys give inclusive
   * pixel bounds.
   */
  private static final String MEDIA_FORMAT_KEY_STRIDE = "stride";
  private static final String MEDIA_FORMAT_KEY_SLICE_HEIGHT = "slice-height";
  private static final String MEDIA_FORMAT_KEY_CROP_LEFT = "crop-left";
  private static final String MEDIA_FORMAT_KEY_CROP_RIGHT = "crop-right";
  private static final String MEDIA_FORMAT_KEY_CROP_BOTTOM = "crop-bottom";
  private static final String MEDIA_FORMAT_KEY_CROP_TOP = "crop-top";

  /**
   * Color formats that findDecoder() accepts, in order of preference: the outer loop walks this
   * list, so an earlier entry wins over the order the codec reports. The constructor and
   * reformat() check against MediaCodecUtils.DECODER_COLOR_FORMATS instead.
   */
  private static final List<Integer> supportedColorList = Arrays.asList(
      MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
      MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
      MediaCodecInfo.CodecCapabilities.COLOR_QCOM_FormatYUV420SemiPlanar,
      2141391873,
      2141391874,
      2141391875,
      2141391876
  );

  /**
   * Metadata that decode() records for each queued input, matched to an output buffer by
   * presentationTimeUs in deliverDecodedFrame().
   */
  public static class FrameInfo {
    public final long decodeStartTimeMs; // Time when this frame was queued for decoding.
    public final int rotation;
    /**
     * Microseconds, converted from EncodedImage.captureTimeNs, and also passed to queueInputBuffer
     * so the codec echoes it back on output.
     */
    public final long presentationTimeUs;

    public FrameInfo(long decodeStartTimeMs, int rotation, long presentationTimeUs) {
      this.decodeStartTimeMs = decodeStartTimeMs;
      this.rotation = rotation;
      this.presentationTimeUs = presentationTimeUs;
    }
  }

  // Represents a decoded output frame from the Android codec API.
  public class DecodedOutputBuffer {
    /**
     * Index of a codec output buffer; the buffer stays held by this decoder until
     * releaseOutputBuffer() is called with this index.
     */
    public int index;
    public MediaCodec.BufferInfo info;
    public int rotation;
    /**
     * Null when no matching FrameInfo was found for the output.
     */
    public Integer decodeTimeMs;

    public DecodedOutputBuffer(int index, MediaCodec.BufferInfo info, int rotation, Integer decodeTimeMs) {
      this.index = index;
      this.info = info;
      this.rotation = rotation;
      this.decodeTimeMs = decodeTimeMs; // The time that took to decode the frame.
    }
  }

  // Represents a decoded output frame in a new SurfaceTexture.
  public static class DecodedTextureBuffer {
    public final int textureID;
    public final float[] transformMatrix;
    /**
     * Set in onTextureFrameAvailable() to the output's presentation time in microseconds times
     * 1000, so 33000 us is stored as 33000000.
     */
    public final long presentationTimeStampMs;
    public final Integer decodeTimeMs;
    public int rotation;

    public DecodedTextureBuffer(int textureID, float[] transformMatrix, long presentationTimeStampMs, Integer decodeTimeMs, int rotation) {
      this.textureID = textureID;
      this.transformMatrix = transformMatrix;
      this.presentationTimeStampMs = presentationTimeStampMs;
      this.decodeTimeMs = decodeTimeMs;
      this.rotation = rotation;
    }
  }

  private final String codecName;
  private final VideoCodecType codecType;
  private final EglBase.Context sharedContext;
  /**
   * FIFO of FrameInfo in input order. decode() appends to it and the output thread consumes it;
   * the blocking deque makes this cross-thread use possible without extra locking.
   */
  private final BlockingDeque<FrameInfo> frameInfos;


  private int stride;
  private int sliceHeight;
  private int width;
  private int height;
  private boolean hasDecodedFirstFrame;
  private boolean keyFrameRequired;
  private Surface surface = null;
  private VideoDecoder.Callback callback;
  private HandlerThread handlerThread = null;
  private Handler handler = null;
  /**
   * Texture mode only: output buffers dequeued from the codec but not yet rendered to the surface,
   * oldest first.
   */
  private final Queue<DecodedOutputBuffer> dequeuedDecodedOutputBuffer = new LinkedList<DecodedOutputBuffer>();
  // Output buffer released to the surface, waiting for its texture.
  private DecodedOutputBuffer bufferToRender;
  /**
   * Texture produced by onTextureFrameAvailable() and not yet taken by dequeueTextureBuffer();
   * guarded by newFrameLock.
   */
  private DecodedTextureBuffer renderedBuffer;
  private SurfaceTextureHelper surfaceTextureHelper;
  /**
   * Created inside the HandlerThread's run(), so it binds to the output thread; codec release,
   * reformat and output dequeue assert they run there.
   */
  private ThreadUtils.ThreadChecker outputThreadChecker;
  private MediaCodec codec = null;
  private ByteBuffer[] inputBuffers;
  private ByteBuffer[] outputBuffers;
  /**
   * Set by initDecode() from whether a SurfaceTextureHelper was given, and selects texture or
   * byte-buffer output in HandlerMessage().
   */
  private boolean useSurface = false;

  private int colorFormat;
  /**
   * Counts consecutive render attempts blocked by a pending texture; reset when a buffer is handed
   * to the surface.
   */
  private int waitTextureReadyNum = 0;
  private long wait_texture_ready_time = 0;
  /**
   * Statistics counters reported by printStatistics(); receiveFrameNum counts every decode() call,
   * including rejected ones.
   */
  private long receiveFrameNum;
  private long dropDecodedFrameNum;
  private long dropUnDecodedFrameNum;
  private long decodedFrameNum;
  /**
   * Set on the output thread by stopOnOutputThread() or a failed codec release; once non-null,
   * decode() returns ERROR and CYCLE messages stop rescheduling.
   */
  private volatile Exception shutdownException = null;
  /**
   * Guards the handoff of bufferToRender and renderedBuffer between the output thread and the
   * texture helper's callback thread.
   */
  private final Object newFrameLock = new Object();
  /**
   * Guards width, height, stride and sliceHeight while reformat() updates them.
   */
  private final Object dimensionLock = new Object();

  // +++ Optimization for cost time
  private boolean hasReinitDecoder = false;
  private long reinitDecoderStartTime = 0;
  /**
   * True from a successful initDecodeInternal() until release(); release() does nothing while it
   * is false.
   */
  private volatile boolean decoderInitialized = false;


  /**
   * One-shot latches, each counted down by the output thread for one request and replaced with a
   * new latch after the caller's wait, so each request gets a fresh one.
   */
  public CountDownLatch dequeueOutputDone;
  public CountDownLatch releaseDone;
  public CountDownLatch flushDone;

  /**
   * Rejects unsupported color formats up front. The codec itself is not created here but in
   * initDecode().
   */
  public HardwareVideoDecoder(String codecName, VideoCodecType codecType, int colorFormat, EglBase.Context sharedContext) {
    if (!isSupportedColorFormat(colorFormat)) {
      throw new IllegalArgumentException("Unsupported color format: " + colorFormat);
    }
    this.codecName = codecName;
    this.codecType = codecType;
    this.colorFormat = colorFormat;
    this.sharedContext = sharedContext;
    this.frameInfos = new LinkedBlockingDeque<>();
    this.receiveFrameNum = 0;
    this.decodedFrameNum = 0;
    this.dropUnDecodedFrameNum = 0;
    this.dropDecodedFrameNum = 0;
    Logging.d(TAG, "Construct HardwareVideoDecoder: " + this);
  }

  /**
   * Keeps the invariant that at most one output buffer is released to the surface while its
   * texture is still pending.
   */
  private void AddBufferToRender(DecodedOutputBuffer buffer) {
    if (bufferToRender != null) {
      Logging.e(TAG, "Unexpected addBufferToRender() called while waiting for a texture.");
      throw new IllegalStateException("Waiting for a texture.");
    }
    bufferToRender = buffer;
  }

  /**
   * Linear scan of MediaCodecUtils.DECODER_COLOR_FORMATS; false for any value absent from that
   * table.
   */
  private boolean isSupportedColorFormat(int colorFormat) {
    for (int supported_color_format : MediaCodecUtils.DECODER_COLOR_FORMATS) {
      if (supported_color_format == colorFormat) {
        return true;
      }
    }
    return false;
  }

  // Takes the texture delivered by onTextureFrameAvailable(). While a texture is awaited,
  // waits up to |dequeueTimeoutMs| for it. Returns null if none is available.
  private DecodedTextureBuffer dequeueTextureBuffer(int dequeueTimeoutMs) {
    synchronized (newFrameLock) {
      // Waits only when a texture is actually pending; otherwise an already delivered texture or
      // null is returned without blocking.
      if (renderedBuffer == null && dequeueTimeoutMs > 0 && isWaitingForTexture()) {
        // Wait for |newFrameLock| to be notified from |onTextureFrameAvailable()|.
        try {
          newFrameLock.wait(dequeueTimeoutMs);
        } catch (InterruptedException e) {
          // Restore the interrupted status by reinterrupting the thread.
          Thread.currentThread().interrupt();
        }
      }

      // Taking the texture clears renderedBuffer, which allows the next onTextureFrameAvailable()
      // call to succeed.
      DecodedTextureBuffer ret = renderedBuffer;
      renderedBuffer = null;
      return ret;
    }
  }

  private boolean isWaitingForTexture() {
    synchronized (newFrameLock) {
      return bufferToRender != null;
    }
  }

  @Override
  public void onTextureFrameAvailable(int oesTextureId, float[] transformMatrix, long timestampNs) {
    synchronized (newFrameLock) {
      if (renderedBuffer != null) {
        Logging.e(TAG, "Unexpected onTextureFrameAvailable() called while already holding a texture.");
        throw new IllegalStateException("Already holding a texture.");
      }
      renderedBuffer = new DecodedTextureBuffer(oesTextureId, transformMatrix, bufferToRender.info.presentationTimeUs * 1000, bufferToRender.decodeTimeMs, bufferToRender.rotation);
      bufferToRender = null;
      newFrameLock.notifyAll();
    }
  }

  @Override
  public VideoCodecStatus initDecode(Settings settings, Callback callback) {
    // Without a SurfaceTextureHelper, decoded frames are delivered as byte buffers.
    return this.initDecode(settings, callback, null);
  }

  @Override
  public boolean getPrefersLateDecoding() {
    return true;
  }


  // Helper struct for findDecoder() below.

  public static class DecoderProperties {
    /**
     * Result of findDecoder(): the chosen codec name and the first color format from
     * supportedColorList that it supports.
     */
    public DecoderProperties(String codecName, int colorFormat) {
      this.codecName = codecName;
      this.colorFormat = colorFormat;
    }

    public final String codecName; // OpenMax component name for HW codec.
    public final int colorFormat;  // Color format supported by codec.
  }

  /**
   * Returns the first non-encoder codec that handles mime, whose name starts with one of
   * supportedCodecPrefixes, and that supports a format in supportedColorList. It returns null
   * below KitKat or when no codec qualifies.
   */
  private static DecoderProperties findDecoder(String mime, String[] supportedCodecPrefixes) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
      return null;
    }
    Logging.d(TAG, "Trying to find HW decoder for mime " + mime);
    for (int i = 0; i < MediaCodecList.getCodecCount(); ++i) {
      MediaCodecInfo info = null;
      try {
        info = MediaCodecList.getCodecInfoAt(i);
      } catch (IllegalArgumentException e) {
        Logging.e(TAG, "Cannot retrieve decoder codec info", e);
      }
      if (info == null || info.isEncoder()) {
        continue;
      }
      String name = null;
      for (String mimeType : info.getSupportedTypes()) {
        if (mimeType.equals(mime)) {
          name = info.getName();
          break;
        }
      }
      if (name == null) {
        continue; // No HW support in this codec; try the next one.
      }
      Logging.d(TAG, "Found candidate decoder " + name);

      // Check if this is supported HW decoder.
      boolean supportedCodec = false;
      for (String codecPrefix : supportedCodecPrefixes) {
        Logging.d(TAG, "trying to match codec prefix:" + codecPrefix + ", with name: "+name);
        if (name.startsWith(codecPrefix)) {
          supportedCodec = true;
          break;
        }
      }
      if (!supportedCodec) {
        Logging.d(TAG, "not supported codec:"+name);
        continue;
      }

      // Check if codec supports one of the supported color formats.
      MediaCodecInfo.CodecCapabilities capabilities = null;
      try {
        capabilities = info.getCapabilitiesForType(mime);
      } catch (IllegalArgumentException e) {
        Logging.e(TAG, "Cannot retrieve decoder capabilities", e);
        continue;
      }
      // Only logs the color formats; the choice is made in the loop that follows.
      for (int colorFormat : capabilities.colorFormats) {
        Logging.v(TAG, "   Color: 0x" + Integer.toHexString(colorFormat));
      }
      for (Integer supported_color_format : supportedColorList) {
        for (int codecColorFormat : capabilities.colorFormats) {
          if (codecColorFormat == supported_color_format) {
            Logging.d(TAG, "Found target decoder " + name + ". Color: 0x" + Integer.toHexString(codecColorFormat));
            return new DecoderProperties(name, codecColorFormat);
          }
        }
      }
    }
    Logging.d(TAG, "No HW decoder found for mime " + mime);
    return null; // No HW decoder.
  }


  /**
   * Resets the per-session state and selects a codec through findDecoder(), then configures and
   * starts it. It returns ERROR after releaseAfterInitFailure() on failure, but throws when no
   * hardware decoder exists. The handler thread must already exist, since the cleanup quits its
   * looper and success posts the first CYCLE message.
   */
  private VideoCodecStatus initDecodeInternal(int width, int height) {
    Logging.d(TAG, "Java initDecodeInternal " + width + " x " + height + " " + this);

    this.width = width;
    this.height = height;
    // Stride and slice height default to the frame size until reformat() reports the codec's real
    // layout.
    stride = width;
    sliceHeight = height;
    // May be changed in reformat().
    hasDecodedFirstFrame = false;

    // Makes decode() reject input until a complete key frame arrives.
    keyFrameRequired = true;

    frameInfos.clear();
    dequeuedDecodedOutputBuffer.clear();

    // 硬解码参数信息
    String mime = VideoCodecType.H264.mimeType();
    String[] supportedH264HwCodecPrefixes = MediaCodecUtils.SupportedH264HwCodecPrefixes;
    MediaCodecVideoDecoder.VideoCodecType type = MediaCodecVideoDecoder.VideoCodecType.VIDEO_CODEC_H264;

    DecoderProperties properties = findDecoder(mime, supportedH264HwCodecPrefixes);
    if (properties == null) {
      releaseAfterInitFailure();
      throw new RuntimeException("Cannot find HW decoder for " + type);
    }

    Logging.d(TAG, "Java initDecode: " + type + " : " + width + " x " + height + ". " + "Color: 0x" + Integer.toHexString(properties.colorFormat) + " " + this);


    try {
      codec = MediaCodecVideoEncoder.createByCodecName(properties.codecName);
      Logging.d(TAG, "MediaCodec createByCodecName done.");
    } catch (IllegalArgumentException e) {
      Logging.e(TAG, "Cannot create media decoder " + codecName);
      releaseAfterInitFailure();
      return VideoCodecStatus.ERROR;
    }
    if (codec == null) {
      Logging.e(TAG, "Can not create media decoder");
      releaseAfterInitFailure();
      return VideoCodecStatus.ERROR;
    }

    try {
      MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
      Logging.d(TAG, "MediaCodec createVideoFormat done.");
      // The color format is set only for byte-buffer output; in surface mode the codec renders to
      // the surface.
      if (!useSurface) {
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, properties.colorFormat);
        Logging.d(TAG, "MediaCodec format setInteger done.");
      }
      // The surface is null in byte-buffer mode, so the codec then writes decoded pixels into its
      // own output buffers.
      codec.configure(format, surface, null, 0);
      Logging.d(TAG, "MediaCodec configure done.");
      codec.start();
      Logging.d(TAG, "MediaCodec start done.");

    } catch (IllegalStateException e) {
      Logging.e(TAG, "initDecode failed ", e);
      releaseAfterInitFailure();
      return VideoCodecStatus.ERROR;
    }

    try {
      inputBuffers = codec.getInputBuffers();
      outputBuffers = codec.getOutputBuffers();
      decoderInitialized = true;
      Logging.d(TAG, "MediaCodec create and init done.");

      // Starts the CYCLE loop 8 ms later; from then on the output thread polls for output on its
      // own.
      SendCycleMessage(true);

      Logging.d(TAG, "initDecodeInternal done. Input buffers: " + inputBuffers.length + ". Output buffers: " + outputBuffers.length);
      return VideoCodecStatus.OK;
    } catch (Exception e) {
      Logging.e(TAG, "get in/output buffer failed ", e);
      releaseAfterInitFailure();
      return VideoCodecStatus.ERROR;
    }
  }

  // Frees the codec and output thread of a failed initDecodeInternal(), which release() skips.
  private void releaseAfterInitFailure() {
    if (codec != null) {
      codec.release();
      codec = null;
    }
    decoderInitialized = false;
    handlerThread.getLooper().quitSafely();
    handler = null;
  }

  // Logs frame statistics.
  private void printStatistics() {
    // Logs the totals and each drop count divided by receiveFrameNum.
    Logging.d(TAG, "Receive Total Frame: " + receiveFrameNum + "    Drop Undecoded Frame Num:" + dropUnDecodedFrameNum + "(" + dropUnDecodedFrameNum / (double) receiveFrameNum + "%)   Drop Decoded Frame Num: " + dropDecodedFrameNum + "(" + dropDecodedFrameNum / (double) receiveFrameNum + "%)    Decoded Total Num: " + decodedFrameNum);
  }

  // Applies a changed output format: updates size, color format, stride and slice height.
  private void reformat(MediaFormat format) {
    outputThreadChecker.checkIsOnValidThread();
    Logging.d(TAG, "Decoder format changed: " + format.toString());
    final int newWidth;
    final int newHeight;
    if (format.containsKey(MEDIA_FORMAT_KEY_CROP_LEFT) && format.containsKey(MEDIA_FORMAT_KEY_CROP_RIGHT) && format.containsKey(MEDIA_FORMAT_KEY_CROP_BOTTOM) && format.containsKey(MEDIA_FORMAT_KEY_CROP_TOP)) {
      // Crop bounds are inclusive: crop-left 0 and crop-right 639 give 1 + 639 - 0 = 640 pixels.
      newWidth = 1 + format.getInteger(MEDIA_FORMAT_KEY_CROP_RIGHT) - format.getInteger(MEDIA_FORMAT_KEY_CROP_LEFT);
      newHeight = 1 + format.getInteger(MEDIA_FORMAT_KEY_CROP_BOTTOM) - format.getInteger(MEDIA_FORMAT_KEY_CROP_TOP);
    } else {
      newWidth = format.getInteger(MediaFormat.KEY_WIDTH);
      newHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
    }
    // Compare to existing width, height, and save values under the dimension lock.
    synchronized (dimensionLock) {
      if (hasDecodedFirstFrame && (width != newWidth || height != newHeight)) {
        stopOnOutputThread(new IllegalStateException("Unexpected size change. Configured " + width + "*" + height + ". New " + newWidth + "*" + newHeight));
        return;
      }
      Logging.d(TAG, "Older format:" + width + " x " + height + "  New format:" + newWidth + " x " + newHeight);
      width = newWidth;
      height = newHeight;
    }

    // Note: texture mode ignores colorFormat. Hence, if the texture helper is non-null, skip color
    // format updates.
    if (surfaceTextureHelper == null && format.containsKey(MediaFormat.KEY_COLOR_FORMAT)) {
      colorFormat = format.getInteger(MediaFormat.KEY_COLOR_FORMAT);
      Logging.d(TAG, "Color: 0x" + Integer.toHexString(colorFormat));
      if (!isSupportedColorFormat(colorFormat)) {
        stopOnOutputThread(new IllegalStateException("Unsupported color format: " + colorFormat));
        return;
      }
    }

    // Update stride and slice height if they are present.
    synchronized (dimensionLock) {
      if (format.containsKey(MEDIA_FORMAT_KEY_STRIDE)) {
        stride = format.getInteger(MEDIA_FORMAT_KEY_STRIDE);
      }
      if (format.containsKey(MEDIA_FORMAT_KEY_SLICE_HEIGHT)) {
        sliceHeight = format.getInteger(MEDIA_FORMAT_KEY_SLICE_HEIGHT);
      }
      Logging.d(TAG, "Frame stride and slice height: " + stride + " x " + sliceHeight);
      stride = Math.max(width, stride);
      sliceHeight = Math.max(height, sliceHeight);
    }
  }

  /**
   * Handles a resolution change without recreating the codec. It drops pending messages and makes
   * the output thread flush the codec, waiting up to 5 s. It then resets the queues and size and
   * restarts the CYCLE loop.
   */
  private VideoCodecStatus reinitDecode(int newWidth, int newHeight) {
    Logging.d(TAG, "Reinit decoder, resolution: " + width + " x " + height + " to " + newWidth + " x "
        + newHeight);

    // Clear message quene.
    clearHandlerMsg();

    Message message = new Message();
    message.what = MessageType.FLUSH_MESSAGE;
    // Posted at the front of the queue so the flush runs before any message enqueued after the
    // clear.
    handler.sendMessageAtFrontOfQueue(message);
    if (!ThreadUtils.awaitUninterruptibly(flushDone, MEDIA_CODEC_FLUSH_TIMEOUT_MS)) {
      Logging.e(TAG, "Media decoder flush timeout");
    }
    // The latch has been used up, so it is replaced before a later flush request.
    flushDone = new CountDownLatch(1);

    // Force reinit the decoder when resolution changed
    frameInfos.clear();
    dequeuedDecodedOutputBuffer.clear();
    width = newWidth;
    height = newHeight;

    hasReinitDecoder = true;
    hasDecodedFirstFrame = false;
    reinitDecoderStartTime = (new Date()).getTime();
    SendCycleMessage(true);

    Logging.d(TAG, "Reinit decoder done.");
    return VideoCodecStatus.OK;
  }


  @Override
  public VideoCodecStatus decode(EncodedImage frame, DecodeInfo info) {
    ++receiveFrameNum;

    if (codec == null || callback == null) {
      Logging.d(TAG, "decode uninitalized, codec: " + codec + ", callback: " + callback);
      return VideoCodecStatus.UNINITIALIZED;
    }

    if (shutdownException != null) {
      Logging.e(TAG, "decode() - output thread stopped", shutdownException);
      return VideoCodecStatus.ERROR;
    }

    ByteBuffer buffer = frame.buffer;
    if (buffer == null) {
      Logging.e(TAG, "decode() - no input data");
      return VideoCodecStatus.ERR_FRAME;
    }

    // Size is read before put(), because put() consumes the source buffer's remaining bytes.
    int size = buffer.remaining();
    if (size == 0) {
      Logging.e(TAG, "decode() - input buffer empty");
      return VideoCodecStatus.ERR_FRAME;
    }

    if (keyFrameRequired) {
      if (frame.frameType != EncodedImage.FrameType.VideoFrameKey) {
        Logging.e(TAG, "decode() - key frame required first");
        ++dropUnDecodedFrameNum;
        printStatistics();
        return VideoCodecStatus.ERR_FRAME;
      }
      if (!frame.completeFrame) {
        Logging.e(TAG, "decode() - complete frame required first");
        ++dropUnDecodedFrameNum;
        printStatistics();
        return VideoCodecStatus.ERR_FRAME;
      }
    }

    int index;
    try {
      index = codec.dequeueInputBuffer(DEQUEUE_INPUT_TIMEOUT_US);
    } catch (IllegalStateException e) {
      Logging.e(TAG, "dequeueInputBuffer failed", e);
      return VideoCodecStatus.ERROR;
    }
    // With no free input buffer, the output thread is asked to dequeue output and free codec
    // buffers, waiting up to 30 ms. decode() blocks on that for up to 500 ms before retrying once.
    if (index < 0) {
      Logging.w(TAG, "dequeueInputBuffer failed: " + index + "  send message and try again.");
      SendCodecDeueueOutputMsg(RENDER_FRAME_WAIT_MAX_TIME_MS); // 发送消息把输出帧数据或者渲染推出
      try {
        index = codec.dequeueInputBuffer(DEQUEUE_INPUT_TIMEOUT_US);
      } catch (IllegalStateException e) {
        Logging.e(TAG, "dequeueInputBuffer failed", e);
        return VideoCodecStatus.ERROR;
      }
      if (index < 0) {
        ++dropUnDecodedFrameNum;
        printStatistics();
        Logging.e(TAG, "decode() - no HW buffers available; decoder falling behind " + index);
        return VideoCodecStatus.NO_INPUT;
      }
    }

    ByteBuffer inputBuffer;
    try {
      inputBuffer = codec.getInputBuffers()[index];
    } catch (IllegalStateException e) {
      Logging.e(TAG, "getInputBuffers failed", e);
      return VideoCodecStatus.ERROR;
    }

    // Frames larger than the codec's input buffer are dropped rather than truncated.
    if (inputBuffer.capacity() < size) {
      ++dropUnDecodedFrameNum;
      printStatistics();
      Logging.e(TAG, "decode() - HW buffer too small");
      return VideoCodecStatus.ERR_FRAME;
    }
    inputBuffer.put(frame.buffer);

    // The capture time becomes the codec presentation time, for example 1000000000 ns becomes
    // 1000000 us, and it is the key that deliverDecodedFrame() matches on.
    long presentationTimeStampUs = TimeUnit.NANOSECONDS.toMicros(frame.captureTimeNs);
    // Recorded before queueInputBuffer(), so the output thread cannot see the decoded frame before
    // its FrameInfo.
    frameInfos.offer(new FrameInfo(SystemClock.elapsedRealtime(), frame.rotation, presentationTimeStampUs));

    try {
      codec.queueInputBuffer(index, 0, size, presentationTimeStampUs, 0);
    } catch (IllegalStateException e) {
      Logging.e(TAG, "queueInputBuffer failed", e);
      // IllegalStateException thrown when the codec is in the wrong state.
      frameInfos.pollLast();
      return VideoCodecStatus.ERROR;
    }

    // Cleared only after a successful queue, so a key frame that fails to queue keeps later delta
    // frames rejected.
    if (keyFrameRequired) {
      keyFrameRequired = false;
    }
    return VideoCodecStatus.OK;
  }


  @Override
  public VideoCodecStatus release() {
    if (decoderInitialized == false) {
      Logging.d(TAG, "Decoder is not init, return.");
      return VideoCodecStatus.OK;
    }

    Logging.d(TAG, "Release decoder: " + this);
    final VideoCodecStatus returnValue = releaseInternal();

    if (useSurface) {
      surface.release();
      surface = null;
      surfaceTextureHelper.stopListening();

      // A texture taken from the helper but never consumed is returned under newFrameLock, so it
      // cannot race with onTextureFrameAvailable().
      if (renderedBuffer != null) {
        synchronized (newFrameLock) {
          surfaceTextureHelper.returnTextureFrame();
          renderedBuffer = null;
        }
      }
      bufferToRender = null;
    }
    callback = null;
    frameInfos.clear();
    decoderInitialized = false;
    Logging.d(TAG, "Release done.");
    return returnValue;
  }

  // Runs on the output thread. Drops pending messages and records the shutdown cause.

  private void stopOnOutputThread(Exception e) {
    Logging.d(TAG, "Stop decoder output thread");
    outputThreadChecker.checkIsOnValidThread();


    clearHandlerMsg();

    shutdownException = e;
  }

  /**
   * stop() and release() are wrapped separately, so release() still runs when stop() throws.
   */
  private void releaseCodecOnOutputThread() {
    outputThreadChecker.checkIsOnValidThread();
    Logging.d(TAG, "Releasing MediaCodec on output thread");
    try {
      codec.stop();
    } catch (Exception e) {
      Logging.e(TAG, "Media decoder stop failed", e);
    }
    try {
      codec.release();
    } catch (Exception e) {
      Logging.e(TAG, "Media decoder release failed", e);
      // Propagate exceptions caught during release back to the main thread.
      shutdownException = e;
    }
    Logging.d(TAG, "Release on output thread done");
  }

  /**
   * Posts STOP at the front of the queue so the codec is released on the output thread, then waits
   * up to 5 s. The looper is quit afterwards so that STOP is handled before the thread ends.
   */
  private VideoCodecStatus releaseInternal() {
    Logging.d(TAG, "releaseInternal.");
    clearHandlerMsg();

    Message message = new Message();
    message.what = MessageType.STOP_MESSAGE;
    handler.sendMessageAtFrontOfQueue(message);

    Date date = new Date();
    long times = date.getTime();

    if (!ThreadUtils.awaitUninterruptibly(releaseDone, MEDIA_CODEC_RELEASE_TIMEOUT_MS)) {
      Logging.e(TAG, "Media decoder release timeout");
    }

    date = new Date();
    Logging.d(TAG, "wait thread stop,total times: " + (date.getTime() - times));

    // A fresh latch for the next release.
    releaseDone = new CountDownLatch(1);
    codec = null;

    handlerThread.getLooper().quitSafely();
    handler = null;
    return VideoCodecStatus.OK;
  }

  /**
   * Byte-buffer mode only; gives the buffer back to the codec without rendering it.
   */
  private void returnDecodedOutputBuffer(int index) throws IllegalStateException,
      MediaCodec.CodecException {
    if (useSurface) {
      throw new IllegalStateException("returnDecodedOutputBuffer() called for surface decoding.");
    }
    codec.releaseOutputBuffer(index, false);
  }

  @Override
  public String getImplementationName() {
    return "HardwareVideoDecoder: " + codecName;
  }

  /**
   * HandlerThread.getLooper() blocks until the thread's looper is ready, so the Handler can be
   * built right after start().
   */
  private void CreateHandlerThread() {
    handlerThread = new HandlerThread("HarawareVideoDecoder-Output-Thread") {
      @Override
      public void run() {
        Logging.d(TAG, "Create HarawareVideoDecoder-Output-Thread : " + this);
        outputThreadChecker = new ThreadUtils.ThreadChecker();
        super.run();
      }
    };
    handlerThread.start();
    handler = new Handler(handlerThread.getLooper()) {
      @Override
      public void handleMessage(Message message) {
        HandlerMessage(message);
      }
    };
  }

  /**
   * Dispatches on the output thread. STOP and FLUSH act on the codec, clear queued messages and
   * count down their latch. DEQUEUE_OUTPUT drains once with the timeout in arg1 and counts down
   * its latch. CYCLE and NO_CYCLE drain once without waiting.
   */
  private void HandlerMessage(Message message) {

    if (message.what == MessageType.STOP_MESSAGE) {
      Logging.d(TAG, "Handler stop message.");
      releaseCodecOnOutputThread();
      clearHandlerMsg();
      releaseDone.countDown();
      return;
    }

    if (message.what == MessageType.FLUSH_MESSAGE) {
      Logging.d(TAG, "Handler flush message.");
      codec.flush();
      clearHandlerMsg();
      flushDone.countDown();
      return;
    }

    // In surface mode output is rendered through the texture path; otherwise byte-buffer indices
    // go straight to the callback.
    if (useSurface) {
      if (message.what == MessageType.DEQUEUE_OUTPUT_MESSAGE) {
        dequeueTextureFrame(message.arg1);
        dequeueOutputDone.countDown();
        return;
      }

      dequeueTextureFrame(0); 
    } else {
      if (message.what == MessageType.DEQUEUE_OUTPUT_MESSAGE) {
        dequeueByteFrame(message.arg1);
        dequeueOutputDone.countDown();
        return;
      }
      dequeueByteFrame(0);
    }

    // Only CYCLE messages reschedule themselves, every 8 ms, until the output thread is stopped.
    // NO_CYCLE runs once.
    if (message.what == MessageType.CYCLE_MESSAGE && shutdownException == null) {
      handler.sendEmptyMessageDelayed(MessageType.CYCLE_MESSAGE, HANDLER_DEFAULT_DELAY_TIME_MS);
    }
  }

  private void SendCycleMessage(boolean delay) {
    if (handler == null) {
      Logging.w(TAG, "Handler is null, send cycle message failed.");
      return;
    }

    if (delay) {
      handler.sendEmptyMessageDelayed(MessageType.CYCLE_MESSAGE, HANDLER_DEFAULT_DELAY_TIME_MS);
    } else {
      handler.sendEmptyMessage(MessageType.CYCLE_MESSAGE);
    }
  }

  /**
   * Posts num NO_CYCLE messages, each of which drains output once without rescheduling.
   */
  private void SendMessage(int num, boolean delay) {
    if (handler == null) {
      Logging.w(TAG, "Handler is null, send message failed.");
      return;
    }

    for (int i = 0; i < num; ++i) {
      if (delay) {
        handler.sendEmptyMessageDelayed(MessageType.NO_CYCLE_MESSAGE, HANDLER_DEFAULT_DELAY_TIME_MS);
      } else {
        handler.sendEmptyMessage(MessageType.NO_CYCLE_MESSAGE);
      }
    }
  }

  /**
   * Blocking request: the drain is posted ahead of queued cycles and the caller waits on
   * dequeueOutputDone for up to 500 ms.
   */
  private void SendCodecDeueueOutputMsg(int arg) {
    if (handler == null) {
      Logging.w(TAG, "Handler is null, send front message failed.");
      return;
    }
    Message message = new Message();
    message.what = MessageType.DEQUEUE_OUTPUT_MESSAGE;
    message.arg1 = arg;
    handler.sendMessageAtFrontOfQueue(message);

    if (!ThreadUtils.awaitUninterruptibly(dequeueOutputDone, MEDIA_CODEC_DEQUEUE_OUTPUT_TIMEOUT_MS)) {
      Logging.e(TAG, "Media decoder dequeue output buffer timeout");
    }
    dequeueOutputDone = new CountDownLatch(1);
  }

  /**
   * Removes every message type this class posts, including pending STOP or FLUSH requests.
   */
  private void clearHandlerMsg() {
    Logging.d(TAG, "Clear handler thread all message.");
    if (handler == null) {
      Logging.d(TAG, "Clear handler thread all message. but handler is null.");
      return;
    }
    handler.removeMessages(MessageType.CYCLE_MESSAGE);
    handler.removeMessages(MessageType.NO_CYCLE_MESSAGE);
    handler.removeMessages(MessageType.STOP_MESSAGE);
    handler.removeMessages(MessageType.FLUSH_MESSAGE);
    handler.removeMessages(MessageType.DEQUEUE_OUTPUT_MESSAGE);
  }

  /**
   * Fresh latches are made first because release() of a previous session waits on releaseDone. The
   * handler thread is created before initDecodeInternal(), which posts to it and quits it on
   * failure.
   */
  public VideoCodecStatus initDecode(Settings settings, Callback callback, SurfaceTextureHelper surfaceTextureHelper) {

    releaseDone = new CountDownLatch(1);
    flushDone = new CountDownLatch(1);
    dequeueOutputDone = new CountDownLatch(1);

    this.waitTextureReadyNum = 0;
    release();
    this.callback = callback;
    useSurface = (surfaceTextureHelper != null);
    shutdownException = null;

    // In texture mode the codec renders into a Surface built on the helper's SurfaceTexture, and
    // this decoder listens for each resulting texture.
    if (useSurface) {
      this.surfaceTextureHelper = surfaceTextureHelper;
      this.surface = new Surface(this.surfaceTextureHelper.getSurfaceTexture());
      this.surfaceTextureHelper.startListening(this);
      this.bufferToRender = null;
      this.renderedBuffer = null;
    }

    Logging.d(TAG, "Java Init Decode, name:" + codecName + " colorFormat:" + colorFormat + " surface: " + useSurface + "  " + this);

    CreateHandlerThread();
    return initDecodeInternal(settings.width, settings.height);
  }


  /**
   * Texture-mode drain step on the output thread. It dequeues at most one output buffer into the
   * pending queue, renders the oldest pending buffer when no texture is outstanding, and delivers
   * any finished texture. If no texture arrived and the pending queue is full, it drops the oldest
   * buffer.
   */
  public void dequeueTextureFrame(int dequeueTimeoutMs) {
    if (!useSurface) {
      throw new IllegalStateException("Dequeue texture,but useSurface is false.");
    }
    DecodedOutputBuffer outputBuffer = deliverDecodedFrame(dequeueTimeoutMs);
    if (outputBuffer != null) {
      dequeuedDecodedOutputBuffer.add(outputBuffer);
    }

    MaybeRenderDecodedTextureBuffer();
    // Try to pull a decoded frame from the OES decoder output.
    DecodedTextureBuffer decodedTextureBuffer = dequeueTextureBuffer(dequeueTimeoutMs);
    if (decodedTextureBuffer != null) {
      // Cleanup the tempoary optimization
      if (hasReinitDecoder) {
        hasReinitDecoder = false;
        Logging.d(TAG, "The time interval between decoder reinitialization and decoding first frame: " + ((new Date()).getTime() - reinitDecoderStartTime));
      }

      // A texture was just taken, so the next pending buffer can be rendered right away instead of
      // waiting for the next cycle.
      MaybeRenderDecodedTextureBuffer();
      CallBackVideoFrame videoFrame = new CallBackVideoFrame(decodedTextureBuffer.textureID, decodedTextureBuffer.transformMatrix, decodedTextureBuffer.presentationTimeStampMs, decodedTextureBuffer.decodeTimeMs, decodedTextureBuffer.rotation, -1);
      ++decodedFrameNum;

      callback.onDecodedFrame(videoFrame);
    } else if (dequeuedDecodedOutputBuffer.size() >= Math.min(MAX_QUEUED_OUTPUTBUFFERS, outputBuffers.length)) {

      ++dropDecodedFrameNum;
      DecodedOutputBuffer output_buffer = dequeuedDecodedOutputBuffer.remove();
      Logging.w(TAG, "Too many output buffers " + dequeuedDecodedOutputBuffer.size() + ". Dropping frame with TS: " + output_buffer.info.presentationTimeUs * 1000 + ". Total number of dropped frames: " + dropDecodedFrameNum);

      printStatistics();

      codec.releaseOutputBuffer(output_buffer.index, false);

      // The callback still gets a frame for a dropped buffer, with texture 0, a null matrix and
      // timestamp -1, together with its decode time and rotation.
      CallBackVideoFrame videoFrame = new CallBackVideoFrame(0, null, -1, output_buffer.decodeTimeMs, output_buffer.rotation, -1);
      callback.onDecodedFrame(videoFrame);
    }

  }


  /**
   * Hands the oldest pending buffer to the surface. When a texture is still pending it only counts
   * the attempt, and past MAX_WAIT_TEXTURE_READY_NUM attempts it warns if more than a second has
   * passed since the previous over-limit attempt.
   */
  private void MaybeRenderDecodedTextureBuffer() {
    if (dequeuedDecodedOutputBuffer.isEmpty()) {
      return;
    }

    // Only one buffer can be rendered at a time; log if the texture takes too long.
    if (isWaitingForTexture()) {
      ++waitTextureReadyNum;
      if (waitTextureReadyNum > MAX_WAIT_TEXTURE_READY_NUM) {
        long default_time = SystemClock.elapsedRealtime();
        long tt = default_time - wait_texture_ready_time;

        if (tt > MAX_WAIT_TEXTURE_READY_TIME_MS) {
          Logging.w(TAG, "Wait for texture ready too long " + waitTextureReadyNum + " output size:" + dequeuedDecodedOutputBuffer.size() + "  waiting texture:" + isWaitingForTexture() + " surfacetexture status:" + surfaceTextureHelper.isTextureInUse());

        }
        wait_texture_ready_time = default_time;
      }
      return;
    }

    waitTextureReadyNum = 0;

    DecodedOutputBuffer dequeued_output_buffer = dequeuedDecodedOutputBuffer.remove();
    AddBufferToRender(dequeued_output_buffer);

    // render=true sends the buffer to the surface, which leads to onTextureFrameAvailable() with
    // the new texture.
    codec.releaseOutputBuffer(dequeued_output_buffer.index, true);
  }

  /**
   * Dequeues one codec output within dequeueTimeoutMs and pairs it with its FrameInfo. It returns
   * null for buffer or format change events, timeouts, unmatched outputs and codec state errors.
   */
  private DecodedOutputBuffer deliverDecodedFrame(int dequeueTimeoutMs) {
    outputThreadChecker.checkIsOnValidThread();

    try {
      MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

      if (codec == null) {
        Logging.w(TAG, "Codec is null.");
        return null;
      }
      // The timeout is converted to microseconds; 0 makes the call return at once.
      int index = codec.dequeueOutputBuffer(info, dequeueTimeoutMs * 1000);

      if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
        outputBuffers = codec.getOutputBuffers();
        Logging.d(TAG, "Decoder output buffers changed: " + outputBuffers.length);
        return null;
      } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
        reformat(codec.getOutputFormat());
        return null;
      } else if (index < 0) {
        if (dequeueTimeoutMs > 0) {
          Logging.w(TAG, "Can not get decoder output:" + index + "  waitTimeMs:" + dequeueTimeoutMs);
        }
        return null;
      }

      FrameInfo frameInfo = null;
      // An output with no recorded input is released unrendered.
      if (frameInfos.isEmpty()) {
        Logging.e(TAG, "BlockingDeque<FramInfos> is empty, drop frame.");
        codec.releaseOutputBuffer(index, false);
        return null;
      } else {
        // FrameInfos are in input order. Older entries are discarded until one matches. With
        // entries at 100, 133 and 166 us and output at 133, the 100 entry is dropped and 133
        // matches. An entry later than the output means the output has no record, so the output is
        // dropped.
        for (; !frameInfos.isEmpty();) {
          frameInfo = frameInfos.getFirst();
          if (frameInfo.presentationTimeUs == info.presentationTimeUs) {
            frameInfo = frameInfos.poll();
            break;
          }

          if (frameInfo.presentationTimeUs > info.presentationTimeUs) {

            Logging.w(TAG, "Current presentationTimeUs is less than frameInfo " + info.presentationTimeUs + " " + frameInfo.presentationTimeUs + ", drop frame.");
            codec.releaseOutputBuffer(index, false);
            return null;
          }

          Logging.w(TAG, "Current decoded frame'presentationTimeUs is diff with frameInfo. " + info.presentationTimeUs + " " + frameInfo.presentationTimeUs);
          frameInfos.poll(); // remove the older frameinfo
          frameInfo = null;

        }
      }

      // If the deque ran out without a match, the frame is still delivered with null decode time
      // and rotation 0.
      final Integer decodeTimeMs = (frameInfo == null) ? null : (int)(SystemClock.elapsedRealtime() - frameInfo.decodeStartTimeMs);
      final int rotation = (frameInfo == null) ? 0 : frameInfo.rotation;

      hasDecodedFirstFrame = true;
      DecodedOutputBuffer outputBuffer = new DecodedOutputBuffer(index, info, rotation, decodeTimeMs);

      return outputBuffer;
    } catch (IllegalStateException e) {
      Logging.e(TAG, "deliverDecodedFrame failed", e);
    }
    return null;
  }

  /**
   * Byte-buffer drain step. It hands the callback the output buffer's index, offset and size, with
   * the presentation time multiplied by 1000.
   */
  private void dequeueByteFrame(int dequeueTimeoutMs) {
    DecodedOutputBuffer outputBuffer = deliverDecodedFrame(dequeueTimeoutMs);

    if (outputBuffer != null) {
      CallBackVideoFrame videoFrame =
          new CallBackVideoFrame(outputBuffer.info.size, outputBuffer.index, outputBuffer.info.offset, outputBuffer.info.presentationTimeUs * 1000, outputBuffer.decodeTimeMs, outputBuffer.rotation, -1);
      ++decodedFrameNum;

      callback.onDecodedFrame(videoFrame);
    }
  }
}
