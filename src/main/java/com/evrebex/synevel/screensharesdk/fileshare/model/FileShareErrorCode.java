/*
 * Integer codes for the causes of a file-share failure, running from 0x01 to 0x0C, with 0xFF for
 * an unknown cause.
 */
package com.evrebex.synevel.screensharesdk.fileshare.model;

/**
 * The class holds only static fields, and callers compare ints against them. Because the fields
 * are not final, they are not compile-time constants, so they cannot be used as switch case
 * labels.
 */
public class FileShareErrorCode {

    /**
     * 文件不存在
     */
    public static int FILE_NOT_FOUND = 0x01;

    /**
     * 文件打开失败
     */
    public static int FILE_OPEN_FAILED = 0x02;

    /**
     * 数据类型不匹配
     */
    public static int DATA_ERROR = 0x03;

    /**
     * 传输大小不匹配
     */
    public static int SIZE_MISMATCH = 0x04;

    /**
     * MD5值不匹配
     */
    public static int MD5_MISMATCH = 0x05;

    /**
     * MD5计算失败
     */
    public static int MD5_CALCULATE_FAILED = 0x06;

    /**
     * 文件重命名失败
     */
    public static int RENAME_FAILED = 0x07;

    /**
     * 网络错误
     */
    public static int NETWORK_ERROR = 0x08;

    /**
     * 传输被对方取消（例如连接断开）
     */
    public static int REMOTE_CANCELLED = 0x09;

    /**
     * 读取文件失败（本端）
     */
    public static int FILE_READ_FAILED = 0x0A;
    /**
     * 写入文件失败
     */
    public static int FILE_WRITE_FAILED = 0x0B;
    /**
     * 因SESSION断开导致的传输失败
     */
    public static int SESSION_DISCONNECTED = 0x0C;

    /**
     * 未知错误
     */
    public static int UNKNOW = 0xFF;
}
