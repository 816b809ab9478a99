package com.renvivex.rtmq.im.jni;

import com.renvivex.library.mc.common.json.JsonModel;

/**
 * im页面登录、登出 异常状态
 */

public enum LoginState implements JsonModel {
    /**
     * Serialized by Gson under the constant names, so renaming a constant changes its JSON value.
     */
    LOGIN, //登陆
    LOGIN_FAIL, //登录失败
    LOGOUT, //登出
    LOGIN_ANOMALY, //登陆异常
}
