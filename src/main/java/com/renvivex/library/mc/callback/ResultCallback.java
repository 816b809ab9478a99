package com.renvivex.library.mc.callback;

/**
 * 结果反馈接口
 */
public interface ResultCallback {

    /**
     * 返回结果
     *
     * @param code 结果码
     */
    void onResult(int code);
}
