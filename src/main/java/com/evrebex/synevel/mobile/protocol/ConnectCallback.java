package com.evrebex.synevel.mobile.protocol;

/**
 * Connection callbacks. onConnectSuccess or onConnectFail reports the outcome, and a failure
 * carries only an integer code.
 */
public interface ConnectCallback {
    /**
     * 安全模式检测, 为是否能使用白板免输入密码功能做准备
     * @param checker 安全模式检测回调
     */
    void requestSafeModeCode(com.evrebex.synevel.crcp.ConnectCallback.SafeModeCodeChecker checker);

    /**
     * 是否弹对话框要求用户输入安全模式下的连接码
     * @return true-需要用户输入安全模式下的连接码；false-不需要用户输入安全模式下的连接码
     */
    boolean isSafeModeNeeded();

    /**
     * 连接成功回调
     */
    void onConnectSuccess();

    /**
     * 连接失败回调
     *
     * @param code 错误码
     */
    void onConnectFail(int code);
}
