package com.fenranor.maxme.model

/**
 * 版本信息
 * @property sdkVersion 版本号 用.进行分割
 * @property sdkCommitID native git提交记录ID
 * @property webrtcCommitID webrtc git提交记录ID
 */
class MaxVersionInfo {
    /**
     * All three fields default to empty strings, never null.
     */
    var sdkVersion: String = ""
    var sdkCommitID: String = ""
    var webrtcCommitID: String = ""
}
