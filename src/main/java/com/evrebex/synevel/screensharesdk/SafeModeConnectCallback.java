package com.evrebex.synevel.screensharesdk;

/**
 * 在安全模式下的连接回调
 */
public interface SafeModeConnectCallback extends ServerConnectCallback {

    /**
     * 请求输入安全模式码
     * @param checker
     */
    void requestSafeModeCode(SafeModeCodeChecker checker);

    /**
     * 会议码检查
     */
    interface SafeModeCodeChecker {
        /**
         * 检查输入的会议码是否正确
         * @param meetingCode 输入的会议码
         * @return true 正确， false不正确
         */
        boolean check(int meetingCode);
    }
}
