/*
 * Enumerates the SDK's errors, each tied to a numeric id: negative ids for protocol and network
 * faults, 0 for unknown, and positive ids grouped by hundreds for QR/PIN parsing, WiFi/GPS and
 * connection failures. Each constant also carries an overridable error code that getErrorCode
 * reports, while the id stays fixed. getError maps a raw id back to a constant, and getDescription
 * turns a constant into a localized message from the app's string resources. Because enum
 * constants are singletons, a code set through setErrorCode is shared by every user of that
 * constant until it is set again.
 */
package com.evrebex.synevel.screensharesdk.common.exception;

import android.content.Context;

import com.evrebex.synevel.mobile.modules.R;

public enum ErrorInfo {

    /**
     * 无法识别的错误异常
     */
    CRCP_ERROR_UNKNOWN(-150),
    /**
     * 网络超时
     */
    CRCP_UNKNOWN_NET_ERROR(-23),
    /**
     * local网络超时,本机网络不可用
     */
    CRCP_LOCAL_NET_ERROR(-22),
    /**
     * 等待安全模式超时
     */
    CRCP_SAFE_MODE_REQUEST_TIMEOUT(-17),
    /**
     * 服务端不支持安全模式
     */
    CRCP_NOT_SUPPORT_SAFE_MODE(-16),
    /**
     * 收包超时
     */
    CRCP_RECEIVE_TIMEOUT(-13),
    /**
     * sdk连接设备超时
     */
    CRCP_CONNECT_TIMEOUT(-12),
    /**
     * 不正确的消息
     */
    CRCP_ILLEGAL_MESSAGE(-9),

    /**
     * 连接服务器失败
     */
    CRCP_CONNECT_ERROR(-7),
    /**
     * PIN验证错误
     */
    CRCP_WRONG_AUTH_KEY(-5),
    /**
     * 不兼容的版本
     */
    CRCP_IMCOMPATIBLE_VERSION(-4),
    /**
     * 连接异常中断
     */
    CRCP_BROKEN_CONNECTION(-3),
    /**
     * 未知原因
     */
    ERROR_UNKNOWN(0),
    /**
     * 二维码解析失败
     */
    ERROR_PARSE_QRCODE(101),

    /**
     * 二维码参数不足
     */
    ERROR_ILLEGAL_QRCODE(102),
    /**
     * 二维码协议不支持
     */
    ERROR_UNSUPPORT_PROTOCOL(103),

    /**
     * PIN码解析失败
     */
    ERROR_PARSE_PIN_CODE(104),

    /**
     * WiFi配置信息改变
     */
    ERROR_WIFI_CONFIG_CHANGED(201),
    /**
     * 不支持5G WiFi
     */
    ERROR_WIFI_NOT_SUPPORT_5G(202),

    /**
     * wifi未打开
     */
    ERROR_WIFI_NOT_ENABLEED(203),
    /**
     * wifi打开失败
     */
    ERROR_WIFI_ENABLE_FAIL(204),
    /**
     * wifi连接失败
     */
    ERROR_WIFI_CONNECT_FAIL(205),
    /**
     * wifi切换失败
     */
    ERROR_WIFI_CHANGE_FAIL(207),
    /**
     * wifi无法访问互联网
     */
    ERROR_WIFI_NO_INTERNET(208),
    /**
     * gps未打开
     */
    ERROR_GPS_NOT_OPEN(209),
    /**
     * gps 无权限
     */
    ERROR_GPS_NO_PERMISSION(210),

    ERROR_ANDROID_Q_NOT_SUPPORT(211),
    /**
     * Also the fallback that genConnectFailError returns for anything other than
     * ERROR_CONNECT_FAIL.
     */
    ERROR_CONNECT_TIMEOUT(301),
    /**
     * 未扫到NET 未连接
     */
    ERROR_NO_CONNECT_IP(305),
    /**
     * 连接异常
     */
    ERROR_CONNECT_FAIL(306),

    /**
     * The lone semicolon ends the constant list so fields and methods can follow.
     */
    ;

    /**
     * Sentinel value: if mErrorCode holds it, getErrorCode falls back to the id. No constant uses
     * it as an id.
     */
    public static final int DEFAULT_ERROR_CODE = -97531;
    private int mID;

    /**
     * 默认错误码
     */
    private int mErrorCode;


    private ErrorInfo(int id) {
        this.mID = id;
        // 默认错误码为当前码
        this.mErrorCode = id;
    }

    public int getId() {
        return mID;
    }

    public int getErrorCode() {
        // Example: after ERROR_CONNECT_FAIL.setErrorCode(-97531), the sentinel matches, so this
        // returns the id 306 rather than -97531.
        if (isDefaultCode()) {
            return getId();
        }
        // 特定错误码 , 用于区分错误码
        return mErrorCode;
    }

    /**
     * 需要自己定义错误码时 , 作出设置
     *
     * @param code 错误码
     */
    public void setErrorCode(int code) {
        // This mutates the shared enum constant, so every later getErrorCode call on it sees the
        // new code.
        this.mErrorCode = code;
    }

    private boolean isDefaultCode() {
        return mErrorCode == DEFAULT_ERROR_CODE;
    }

    /**
     * Linear scan over all constants. Ids are distinct, so at most one matches; an unlisted id
     * such as 206 yields null, and callers must handle that.
     */
    public static ErrorInfo getError(int id) {
        for (ErrorInfo error : ErrorInfo.values()) {
            if (error.getId() == id) {
                return error;
            }
        }
        return null;
    }

    /**
     * ERROR_CONNECT_FAIL passes through unchanged; every other value, null included, collapses to
     * ERROR_CONNECT_TIMEOUT.
     */
    public static ErrorInfo genConnectFailError(ErrorInfo error) {
        if (error != null && error == ErrorInfo.ERROR_CONNECT_FAIL) {
            return error;
        } else {
            return ErrorInfo.ERROR_CONNECT_TIMEOUT;
        }
    }

    /**
     * Looks up the message by the constant itself, not by any code set through setErrorCode.
     * Context is dereferenced, so it must not be null.
     */
    public String getDescription(Context context) {
        int description;
        switch (this) {
            // 网络全局类
            case CRCP_ERROR_UNKNOWN:
                description = R.string.crcp_connect_abnormal;
                break;
            case CRCP_LOCAL_NET_ERROR:
            case CRCP_UNKNOWN_NET_ERROR:
                description = R.string.system_error_try_again;
                break;
            case CRCP_RECEIVE_TIMEOUT:
                description = R.string.crcp_receive_timeout;
                break;
            case CRCP_WRONG_AUTH_KEY:
                description = R.string.crcp_wrong_auth_key;
                break;
            case CRCP_ILLEGAL_MESSAGE:
                description = R.string.crcp_illegal_message;
                break;
            case CRCP_IMCOMPATIBLE_VERSION:
                description = R.string.crcp_imcompatible_version;
                break;
            // Both connect failures share the timeout message, and so do ERROR_CONNECT_FAIL and
            // ERROR_CONNECT_TIMEOUT below.
            case CRCP_CONNECT_ERROR:
            case CRCP_CONNECT_TIMEOUT:
                description = R.string.crcp_connect_timeout;
                break;
            case CRCP_BROKEN_CONNECTION:
                description = R.string.crcp_broken_connection;
                break;
            // Reuses the incompatible-version message rather than having its own text.
            case CRCP_NOT_SUPPORT_SAFE_MODE:
                description = R.string.crcp_imcompatible_version;
                break;
            case CRCP_SAFE_MODE_REQUEST_TIMEOUT:
                description = R.string.error_crcp_safe_mode_timeout;
                break;

            // 二维码解析异常
            case ERROR_ILLEGAL_QRCODE:
            case ERROR_PARSE_QRCODE:
                description = R.string.error_parse_data;
                break;
            case ERROR_UNSUPPORT_PROTOCOL:
                description = R.string.error_unsupport_qrcode;
                break;
            // PIN 码解析异常
            case ERROR_PARSE_PIN_CODE:
                description = R.string.crcp_wrong_auth_key;
                break;
            // wifi连接异常
            case ERROR_WIFI_NOT_ENABLEED:
                description = R.string.error_wifi_not_enabled;
                break;
            case ERROR_WIFI_ENABLE_FAIL:
                description = R.string.error_wifi_enable_failed;
                break;
            case ERROR_CONNECT_FAIL:
                description = R.string.error_connect_to_server_timeout;
                break;
            case ERROR_WIFI_CONFIG_CHANGED:
                description = R.string.error_wifi_configuration_changed;
                break;
            case ERROR_WIFI_NOT_SUPPORT_5G:
                description = R.string.error_wifi_not_support_5G;
                break;
            case ERROR_NO_CONNECT_IP:
                description = R.string.error_lan_ip_is_null;
                break;
            case ERROR_WIFI_NO_INTERNET:
                description = R.string.wifi_no_internet;
                break;
            case ERROR_WIFI_CHANGE_FAIL:
                description = R.string.add_network_timeout;
                break;
            case ERROR_CONNECT_TIMEOUT:
                description = R.string.error_connect_to_server_timeout;
                break;
            case ERROR_GPS_NOT_OPEN:
                description = R.string.gps_not_open;
                break;
            case ERROR_GPS_NO_PERMISSION:
                description = R.string.gps_no_permission;
                break;
            case ERROR_ANDROID_Q_NOT_SUPPORT:
                description = R.string.android_q_not_support;
                break;
            // Reached by ERROR_UNKNOWN and ERROR_WIFI_CONNECT_FAIL, which have no case of their
            // own, and by any constant added without one.
            default:
                description = R.string.error_unknown_reason;
                break;
        }
        return context.getResources().getString(description);
    }

    @Override
    public String toString() {
        // Prints both the fixed id and the current code, so an override made through setErrorCode
        // shows up here.
        return "ErrorInfo{" +
                "mID=" + mID +
                ", mErrorCode=" + mErrorCode +
                '}';
    }
}
