/*
 * Static Java entry points to a native library that builds, parses and checks QR code content and
 * pin codes. The two convenience overloads route to the six-argument native generateQrcodeContent.
 */
package com.evrebex.synevel.aircode;

public class AirCodeManager {
    private static final String TAG = "AirCodeManager";

    static {
        // Runs at class initialisation, so every native method here can resolve on first use.
        System.loadLibrary("crcp_bundle");
    }

    /**
     * 生成Qrcode内容，版本号传空字符串
     */
    public static String generateQrcodeContent(String apIp, String localIp, int port, String SSID, String password) {
        return  generateQrcodeContent("", apIp, localIp, port, SSID, password);
    }

    /**
     * 生成Qrcode内容，qrcodeContent为null时返回空字符串
     */
    public static String generateQrcodeContent(QrcodeContent qrcodeContent) {
        if (null == qrcodeContent) {
            return "";
        } else {
            // This goes through the five-argument overload, so getVersion() is not used and the
            // version sent is always the empty string.
            return generateQrcodeContent(qrcodeContent.getApIp(), qrcodeContent.getLocalIp(), qrcodeContent.getPort(), qrcodeContent.getSSID(), qrcodeContent.getPassword());
        }
    }

    /**
     * 生成空中传屏码
     */
    public static native String generatePinCode(String mac, int port, int type);

    /**
     * 解析空中传屏码
     */
    public static native AirParseResult parsePinCode(String content);

    /**
     * 校验Pin码
     */
    public static native boolean checkPin(String pin);

    /**
     * 校验Qrcode内容
     */
    @Deprecated
    public static boolean isLegalQrcode(String qrcode) {
        // Delegates straight to checkQrcode with the same argument.
        return checkQrcode(qrcode);
    }
    /**
     * 生成Qrcode内容
     */
    public static native String generateQrcodeContent(String version, String apAddr, String localAddr, int port, String SSID, String Password);

    /**
     * 解析Qrcode内容
     */
    public native static QrcodeContent parseQrcodeContent(String qrcodeContent);

    /**
     * 校验Qrcode内容，是否合法
     */
    public native static boolean checkQrcode(String qrcodeContent);

    public static native boolean isFirstVersion(String version);

    public static native boolean isSecondVersion(String version);
}
