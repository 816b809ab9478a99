/*
 * Int stages of one file transfer, in order: waiting (0), transferring, MD5 check, then success
 * (3).
 */
package com.evrebex.synevel.screensharesdk.fileshare.model;

public class FileShareStateCode {

    /**
     * 等待传输
     */
    public static final int WAITING = 0;

    /**
     * 数据传输中
     */
    public static final int TRANSFERING = 1;

    /**
     * 数据传输完成，MD5校验中
     */
    public static final int MD5_CHECKING = 2;

    /**
     * 成功
     */
    public static final int KSUCCEED = 3;
}
