package com.renvivex.imsdk.common.notify;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 消息ID
 */
@Retention(RetentionPolicy.SOURCE)
public @interface NotifyID {
    /**
     * 登录异常
     */
    int LOGIN_ANOMALY = 2;
    /**
     * 登录第三方平台
     */
    int PLATFORM_LOGIN = 6;
    /**
     * 退出第三方平台
     */
    int PLATFORM_LOGOUT = 7;
    /**
     * 接收回执
     */
    int RECEIVE_RECEIPT = 12;

    /**
     * 加入房间
     */
    int JOIN_ROOM = 200;
    /**
     * 退出房间
     */
    int EXIT_ROOM = 201;
    /**
     * 房间被删除
     */
    int DELETE_ROOM = 202;
    /**
     * 房间被切换
     */
    int CHANGE_ROOM = 203;
    /**
     * SDK底层日志
     */
    int JNI_LOG = 404;
}
