/*
 * Kinds of verification request a user can apply for.
 */
package com.evrebex.synevel.screensharesdk.verify;

public enum VerifyFunType {
    REMOTE_CONTROL,//申请反控
    FILE_SHARE       //申请手机发文件
}
