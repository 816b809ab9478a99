/*
 * Works out video sizes for screen mirroring from the device screen, the receiver's requested
 * size, the configured output length and the limits of an H.264 encoder. initCodecLimit probes the
 * encoders on a background thread and fills the static alignment, maximum-size and square min/max
 * fields. reviseResolution and checkEncodeRes read those fields, so any call made before the probe
 * finishes uses the defaults: a 480x480 square cap, -1 maximums, and alignment 16 once
 * reviseResolution has set it. getMirrorResolution depends only on the screen and its arguments.
 * Each public method returns sides rounded down to an alignment multiple.
 */
package com.evrebex.synevel.screensharesdk.common.codec;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.util.Range;

import com.evrebex.synevel.screensharesdk.ScreenShare;
import com.evrebex.synevel.screensharesdk.common.utils.RLog;
import com.evrebex.synevel.screensharesdk.common.utils.SystemUtil;
import com.evrebex.synevel.screensharesdk.common.utils.ThreadUtils;
import com.evrebex.synevel.screensharesdk.mirror.video.encode.EncoderType;

import java.util.ArrayList;

public class CodecLimit {

    /**
     * Floor for the side length in getMirrorResolution; smaller requests are raised to it.
     */
    private static final int MIN_SIZE = 1080;

    /**
     * Lower bounds for the receiver size in getEncodeResolution: the longer side is raised to at
     * least 640 and the shorter to at least 480.
     */
    public static final int MIN_SERVER_WIDTH = 640;
    public static final int MIN_SERVER_HEIGHT = 480;

    private static final String MIME_TYPE = "video/avc";

    private static final String ENCODER = "encoder";

    private static final String AVC = "avc";

    private static final String H264 = "h264";

    private static final String TAG = "CodecLimit";

    private static Resolution sMediaCodecSupportMinRes = new Resolution(480, 480);

    /**
     * Square cap used by checkEncodeRes for MEDIA_CODEC encoding; once initResolution runs, both
     * sides hold the larger of the maximum width and height, and until then encode sizes are
     * capped at 480.
     */
    private static Resolution sMediaCodecSupportMaxRes = new Resolution(480, 480);

    private static int widthAlignment;
    private static int heightAlignment;
    /**
     * -1 marks the encoder limits as not yet probed; reviseResolution checks for it to fall back
     * to its defaults.
     */
    private static int maxWidth = -1;
    private static int maxHeight = -1;


    public static int getHeightAlignment() {
        return heightAlignment;
    }

    public static int getWidthAlignment() {
        return widthAlignment;
    }

    /**
     * Only the smaller argument matters, and it caps the output's longer side while the screen's
     * aspect ratio is kept. Example: 720 and 1280 give 720, which is raised to 1080; a 1440x3200
     * screen then gets 1080*1440/3200+4 = 490, masked to 488, so the result is 488x1080. A screen
     * whose longer side is already at most the cap keeps its size, rounded down to multiples of 8.
     */
    public static Resolution getMirrorResolution(int shortSide, int longSide) {
        int minSide = Math.min(shortSide, longSide);
        if (minSide < MIN_SIZE) {
            minSide = MIN_SIZE;
        }
        int w = SystemUtil.getRealWidth();
        int h = SystemUtil.getRealHeight();
        w &= ~0x7;
        h &= ~0x7;
        if (minSide > 0) {
            boolean isHeightBiggerThanWidth = h > w;
            int maxSize = isHeightBiggerThanWidth ? h : w;
            int minSize = isHeightBiggerThanWidth ? w : h;
            if (maxSize > minSide) {
                // Adding 4 before masking rounds to the nearest multiple of 8 instead of always
                // rounding down.
                minSize = (minSide * minSize / maxSize) + 4;
                minSize &= ~0x7;
                maxSize = minSide;
            }
            w = isHeightBiggerThanWidth ? minSize : maxSize;
            h = isHeightBiggerThanWidth ? maxSize : minSize;
        }
        w = (w & 1) == 1 ? w - 1 : w;
        h = (h & 1) == 1 ? h - 1 : h;

        return new Resolution(w, h);
    }

    /**
     * Fits the real screen inside a box given by the even-rounded requested size, capped at the
     * encoder maximum once that is probed, keeping the screen's ratio and rounding down to the
     * encoder alignment.
     */
    public static Resolution reviseResolution(int width, int height) {
        // 宽高为奇数，会造成解码失败，奇数宽高减1
        int newWidth = width % 2 != 0 ? width - 1 : width;
        int newHeight = height % 2 != 0 ? height - 1 : height;

        int realWidth = SystemUtil.getRealWidth();
        int realHeight = SystemUtil.getRealHeight();

        double scale = (1.0 * realWidth) / realHeight;

        // These locals shadow the static limits; from here on maxWidth and maxHeight mean the
        // target box, not the encoder limit.
        int maxWidth = CodecLimit.maxWidth;
        int limitWidth = newWidth < maxWidth ? newWidth : maxWidth;
        int maxHeight = CodecLimit.maxHeight;
        int limitHeight = newHeight < maxHeight ? newHeight : maxHeight;

        // 编码器能力未初始化时，使用默认对齐并直接采用传入宽高
        if (maxWidth < 0 || maxHeight < 0) {
            // This writes the shared alignment fields, so later calls made before the probe
            // completes also align to 16.
            heightAlignment = 16;
            widthAlignment = 16;
            limitWidth = newWidth;
            limitHeight = newHeight;
        }

        // When both requested sides are positive, they replace the encoder limit as the box.
        if (newWidth > 0 && newHeight > 0) {
            maxWidth = limitWidth;
            maxHeight = limitHeight;
        }


        if (realHeight <= maxHeight && realWidth <= maxWidth) {
            realWidth = realWidth - (realWidth % widthAlignment);
            realHeight = realHeight - (realHeight % heightAlignment);
            return new Resolution(realWidth, realHeight);
        }


        // Only too wide: width is pinned to the box and height is derived from the screen ratio.
        if (realWidth > maxWidth && realHeight <= maxHeight) {
            realHeight = (int) (maxWidth / scale);
            realHeight = realHeight - (realHeight % heightAlignment);
            realWidth = maxWidth;
        }

        // Only too tall: height is pinned and width is derived. Example with 16 alignment: a
        // 1080x2400 screen in a 1080x1920 box gives a ratio of 0.45, width (int)(1920*0.45) = 864
        // and height 1920.
        if (realHeight > maxHeight && realWidth <= maxWidth) {
            realWidth = (int) (maxHeight * scale);
            realWidth = realWidth - (realWidth % widthAlignment);
            realHeight = maxHeight;
        }

        // Both sides too big: the code first fits by width, and if the derived height still
        // exceeds the box, it fits by height instead.
        if (realHeight > maxHeight && realWidth > maxWidth) {
            realHeight = (int) (maxWidth / scale);
            realHeight = realHeight - (realHeight % heightAlignment);
            if (realHeight > maxHeight) {
                realWidth = (int) (maxHeight * scale);
                realWidth = realWidth - (realWidth % widthAlignment);
                realHeight = maxHeight;
            } else {
                realWidth = maxWidth;
            }
        }

        // Aligns again because some branches set a side straight from the box, which need not be
        // an alignment multiple.
        realWidth = realWidth - (realWidth % widthAlignment);
        realHeight = realHeight - (realHeight % heightAlignment);

        return new Resolution(realWidth, realHeight);
    }


    /**
     * Uses the real screen size from SystemUtil as the source.
     */
    public static Resolution getEncodeResolution(int serverWidth, int serverHeight) {
        return getEncodeResolution(serverWidth, serverHeight, SystemUtil.getRealWidth(), SystemUtil.getRealHeight());
    }

    // 服务端传来的宽高，保证不低于最小宽高
    public static Resolution getEncodeResolution(int serverWidth, int serverHeight, int screenWidth, int screenHeight) {
        // 矫正投屏宽高
        if (serverHeight > serverWidth) {
            // Portrait request: width at least 480 and height at least 640; the else branch
            // applies the reverse to landscape or square requests.
            serverWidth = serverWidth < MIN_SERVER_HEIGHT ? MIN_SERVER_HEIGHT : serverWidth;
            serverHeight = serverHeight < MIN_SERVER_WIDTH ? MIN_SERVER_WIDTH : serverHeight;
        } else {
            serverWidth = serverWidth < MIN_SERVER_WIDTH ? MIN_SERVER_WIDTH : serverWidth;
            serverHeight = serverHeight < MIN_SERVER_HEIGHT ? MIN_SERVER_HEIGHT : serverHeight;
        }

        int encodeHeight;
        int encodeWidth;

        // If the screen is relatively narrower than the request, height limits the size, so it
        // takes the reference length and width follows the screen ratio; otherwise width leads.
        // Example: for a 1920x1080 request and a 1080x2400 screen, 0.45 < 1.78, so height is
        // min(2400, 1080) = 1080 and width is about 486, which checkEncodeRes rounds down to 480,
        // provided the encoder and output caps are at least 1080.
        if (screenWidth / (float) screenHeight < serverWidth / (float) serverHeight) {
            encodeHeight = countReferenceLength(screenHeight, serverHeight);
            encodeWidth = (int) (screenWidth / (float) screenHeight * encodeHeight);
        } else {
            encodeWidth = countReferenceLength(screenWidth, serverWidth);
            encodeHeight = (int) (screenHeight / (float) screenWidth * encodeWidth);
        }
        Resolution encodeResolution = checkEncodeRes(encodeWidth, encodeHeight);
        RLog.d(TAG, "getEncodeResolution, encodeWidth: " + encodeResolution.getWidth()
                + ", encodeHeight: " + encodeResolution.getHeight()
                + ", serverWidth: " + serverWidth
                + ", serverHeight: " + serverHeight
                + ", screenWidth: " + screenWidth
                + ", screenHeight: " + screenHeight);
        return encodeResolution;
    }

    // 应针对服务端最低大小 和 发送端最大输出大小来找参考长度
    private static int countReferenceLength(int screenSize, int serverSize) {
        // The smaller of screen and request keeps the result from exceeding either; it is then
        // capped at the configured output length.
        int referenceLength = Math.min(screenSize, serverSize);
        int outLength = ScreenShare.getInstance().getConfig().getOutLength();
        if (referenceLength > outLength) {
            referenceLength = outLength;
        }
        return referenceLength;
    }

    /**
     * For MEDIA_CODEC it first shrinks the size proportionally so both sides fit the encoder's
     * square cap. For any encoder it then caps each side at outLength, keeping the ratio, and
     * rounds both sides down to multiples of 8.
     */
    private static Resolution checkEncodeRes(int encodeWidth, int encodeHeight) {
        int outLength = ScreenShare.getInstance().getConfig().getOutLength();
        if (ScreenShare.getInstance().getConfig().getMirrorEncodeType() == EncoderType.MEDIA_CODEC) {

            if (encodeWidth > encodeHeight) {
                if (encodeWidth > sMediaCodecSupportMaxRes.getWidth()) {
                    encodeHeight = (int) (encodeHeight / (float) encodeWidth * sMediaCodecSupportMaxRes.getWidth());
                    encodeWidth = sMediaCodecSupportMaxRes.getWidth();
                }

                if (encodeHeight > sMediaCodecSupportMaxRes.getHeight()) {
                    encodeWidth = (int) (encodeWidth / (float) encodeHeight * sMediaCodecSupportMaxRes.getHeight());
                    encodeHeight = sMediaCodecSupportMaxRes.getHeight();
                }
            } else {
                if (encodeWidth > sMediaCodecSupportMaxRes.getHeight()) {
                    encodeHeight = (int) (encodeHeight / (float) encodeWidth * sMediaCodecSupportMaxRes.getHeight());
                    encodeWidth = sMediaCodecSupportMaxRes.getHeight();
                }

                if (encodeHeight > sMediaCodecSupportMaxRes.getWidth()) {
                    encodeWidth = (int) (encodeWidth / (float) encodeHeight * sMediaCodecSupportMaxRes.getWidth());
                    encodeHeight = sMediaCodecSupportMaxRes.getWidth();
                }
            }
        }

        // Example: 1920x1080 with an outLength of 1280 gives height (int)(1080/1920*1280) = 720
        // and width 1280.
        if (encodeWidth > outLength) {
            encodeHeight = (int) (encodeHeight / (float) encodeWidth * outLength);
            encodeWidth = outLength;
        }

        if (encodeHeight > outLength) {
            encodeWidth = (int) (encodeWidth / (float) encodeHeight * outLength);
            encodeHeight = outLength;
        }

        encodeWidth &= ~0x7;
        encodeHeight &= ~0x7;
        return new Resolution(encodeWidth, encodeHeight);
    }

    /**
     * Starts the encoder probe on a cached pool and returns at once, so the caller cannot tell
     * from this call when the limits are ready; success and failure are only logged.
     */
    public static void initCodecLimit() {
        ThreadUtils.Task<Boolean> taskListener = new ThreadUtils.Task<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                RLog.d(TAG, "initCodecLimit success");
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onFail(Throwable throwable) {
                RLog.d(TAG, "initCodecLimit failed");
            }

            @Override
            public Boolean doInBackground() throws Throwable {
                ArrayList<MediaCodecInfo> infos = getEncoderCodecInfos();
                // With no AVC or H264 encoder listed, this throws and the limits keep their
                // defaults.
                if (infos.size() <= 0) {
                    throw new RuntimeException("no supported MediaCodecInfo");
                }

                boolean initRet = false;
                // 优先使用非 google 的编码器
                for (MediaCodecInfo codecInfo : infos) {
                    RLog.d(TAG, "codecInfo.getName() " + codecInfo.getName() + " MIME_TYPE=" + MIME_TYPE);
                    if (codecInfo.getName().contains("google")) {
                        RLog.d(TAG, codecInfo.getName() + " break");
                        continue;
                    }
                    initRet = initResolution(codecInfo);
                    if (initRet) {
                        break;
                    }
                }
                if (initRet) {
                    RLog.d(TAG, "first init suc");
                    return false;
                } else {
                    RLog.e(TAG, "first init fail");
                    // The fallback takes the first listed encoder, which may be one the first pass
                    // skipped.
                    if (initResolution(infos.get(0))) {
                        RLog.d(TAG, "final init resolution suc");
                        return true;
                    } else {
                        throw new RuntimeException("final init resolution fail");
                    }
                }
            }
        };
        ThreadUtils.executeByCached(taskListener);
    }

    /**
     * Copies the encoder's video/avc capabilities into the shared statics: the maximum width is
     * the widest supported width, the maximum height is the upper height bound at that width, and
     * the square cap is the larger of the two. When there are no video capabilities, it returns
     * false and leaves the fields untouched.
     */
    private static boolean initResolution(MediaCodecInfo info) {
        boolean ret;

        MediaCodecInfo.CodecCapabilities capabilitiesForType = info.getCapabilitiesForType(MIME_TYPE);
        MediaCodecInfo.VideoCapabilities videoCapabilities = capabilitiesForType.getVideoCapabilities();

        if (videoCapabilities != null) {
            Range<Integer> widths = videoCapabilities.getSupportedWidths();
            widthAlignment = videoCapabilities.getWidthAlignment();
            heightAlignment = videoCapabilities.getHeightAlignment();
            maxWidth = widths.getUpper();

            // Heights are queried at the maximum width, so maxHeight can be lower than the
            // encoder's overall height limit.
            Range<Integer> supportedHeightsFor = videoCapabilities.getSupportedHeightsFor(maxWidth);
            maxHeight = supportedHeightsFor.getUpper();
            int maxRes = Math.max(widths.getUpper(), supportedHeightsFor.getUpper());

            sMediaCodecSupportMinRes.setWidth(widths.getLower());
            sMediaCodecSupportMinRes.setHeight(supportedHeightsFor.getLower());

            sMediaCodecSupportMaxRes.setWidth(maxRes);
            sMediaCodecSupportMaxRes.setHeight(maxRes);

            RLog.d(TAG, "supported widths: " + widths);
            RLog.d(TAG, "maxWidth " + maxWidth + " supoorted height = " + supportedHeightsFor);
            RLog.d(TAG, "supported maxWidth " + maxWidth);
            RLog.d(TAG, "supported maxHeight " + maxHeight);
            RLog.d(TAG, "widthAlignment " + widthAlignment);
            RLog.d(TAG, "heightAlignment " + heightAlignment);
            RLog.d(TAG, "initResolution : " + info.getName() + " suc");
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * Lists each encoder whose lowercased name contains "encoder" together with "avc" or "h264",
     * in the platform's codec order; that order decides the fallback in initCodecLimit.
     */
    private static ArrayList<MediaCodecInfo> getEncoderCodecInfos() {
        new MediaCodecList(MediaCodecList.REGULAR_CODECS);
        int codecCount = MediaCodecList.getCodecCount();
        ArrayList<MediaCodecInfo> encoderCodecInfoList = new ArrayList<>();
        for (int i = 0; i < codecCount; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder() && (
                    isAvcCodecInfo(codecInfo.getName())
                            || isH264CodecInfo(codecInfo.getName())
            )) {
                encoderCodecInfoList.add(codecInfo);
            }
        }

        return encoderCodecInfoList;
    }

    private static boolean isAvcCodecInfo(String codecName) {
        // Example: a name like "x.AVC.Encoder" matches after lowercasing, but "x.avc.decoder" does
        // not.
        return codecName.toLowerCase().contains(AVC)
                && codecName.toLowerCase().contains(ENCODER);
    }

    public static boolean isH264CodecInfo(String codecName) {
        return codecName.toLowerCase().contains(H264)
                && codecName.toLowerCase().contains(ENCODER);
    }

}
