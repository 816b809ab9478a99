/*
 * Shared int constants for the event protocol: the version numbers, one type value and the ids
 * carried in an Event. The ids fall into bands, 100 to 122 and 200 to 215, and the 300-range
 * values below overlap neither band.
 */
package com.evrebex.synevel.mobile.protocol.newprotocol.event;

public interface EventConstant {
    //**************** 公共 **********//
    int EVENT_FIRST_VERSION = 2;
    /**
     * All three version constants are currently 2, so EVENT_VERSION and EVENT_FIRST_VERSION hold
     * the same value.
     */
    int EVENT_VERSION = 2;
    int EVENT_NEW_REMOTE_CONTROL_VERSION = 2;

    /**
     * 远程控制申请请求
     */
    int ID_REMOTE_CONTROL_REQUEST = 100;

    /**
     * 远程控制 exit
     */
    int ID_REMOTE_CONTROL_EXIT = 101;

    /**
     * 远程控制 back
     */
    int ID_REMOTE_CONTROL_BACK = 102;
    /**
     * 远程控制 home
     */
    int ID_REMOTE_CONTROL_HOME = 103;

    /**
     * 远程控制 progress
     */
    int ID_REMOTE_CONTROL_PROGRESS = 104;

    /**
     * 远程控制 mark
     */
    int ID_REMOTE_CONTROL_MARK = 105;

    /**
     * 远程控制 sidebar
     */
    int ID_REMOTE_CONTROL_SIDEBAR = 106;

    /**
     * 远程控制 强制请求
     */
    int ID_REMOTE_CONTROL_FORCE = 107;

    /**
     * 远程控制 软件 音量 设置
     */
    int ID_REMOTE_CONTROL_VOL_SET = 108;

    /**
     * 远程控制 软件 音量 获取
     */
    int ID_REMOTE_CONTROL_VOL_GET = 109;
    /**
     * 远程控制特性请求
     */
    int ID_REMOTE_CONTROL_FEATURES_REQUEST = 120;
    /**
     * 远程控制二次校验请求
     */
    int ID_REMOTE_CONTROL_DOUBLE_CHECK = 121;

    /**
     * 远程控制停止二次校验请求
     */
    int ID_REMOTE_CONTROL_STOP_DOUBLE_CHECK = 122;

    /**
     * 远程控制申请请求成功
     */
    int ID_REMOTE_CONTROL_SUCCESS = 200;

    /**
     * 远程控制申请请求被占用
     */
    int ID_REMOTE_CONTROL_OCCUPIED = 201;

    /**
     * 远程控制申请请求失败，可替代
     */
    int ID_REMOTE_CONTROL_REPLACE = 202;

    /**
     * 远程控制申请请求失败，其他原因
     */
    int ID_REMOTE_CONTROL_FAILED = 203;

    /**
     * 打开软件远控
     */
    int ID_REMOTE_INPUT_OPEN = 212;


    /**
     * These three values are declared between ID_REMOTE_INPUT_OPEN and ID_REMOTE_INPUT_CLOSE, but
     * they lie outside both id bands, so comparing them against an id can never match.
     */
    int REMOTE_CONTROL_OPEN_TOUCH_RESULT_ERROR = 300;
    int REMOTE_CONTROL_OPEN_TOUCH_RESULT_START = 301;
    int REMOTE_CONTROL_OPEN_TOUCH_RESULT_STOP = 302;

    /**
     * 关闭软件远控
     */
    int ID_REMOTE_INPUT_CLOSE = 213;

    /**
     * 远程控制二次校验成功
     */
    int ID_DOUBLE_CHECK_SUCCESS = 214;

    /**
     * 远程控制二次校验失败
     */
    int ID_DOUBLE_CHECK_FAIL = 215;

    /**
     * MAXHUB返回的实时音量
     */
    int ID_REMOTE_INFO_RETURN_VOLUME = 209;

    /**
     * 远程控制特性返回
     */
    int ID_REMOTE_CONTROL_FEATURES_RESPONSE = 210;

    /**
     * The only TYPE_ value defined, separate from the ID_ values.
     */
    int TYPE_REMOTE_CONTROL = 1;
}
