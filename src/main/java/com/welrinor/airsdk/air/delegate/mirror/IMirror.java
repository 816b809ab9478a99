/*
 * Contract for the mirroring delegate. Callers register a MirrorListener, start screen mirroring
 * with the screen-capture permission result, and later stop it or query isMirroring.
 * setContentShareExperience and several listener callbacks are default no-ops, so implementations
 * override only the events and options they support. AirMirrorType picks whether quality or frame
 * rate is favoured.
 */
package com.welrinor.airsdk.air.delegate.mirror;

import android.content.Context;
import android.content.Intent;

import com.welrinor.airsdk.air.delegate.Delegate;

public interface IMirror extends Delegate {
    /**
     * 添加镜像监听
     */
    void addMirrorListener(MirrorListener mirrorListener);

    /**
     * 启动屏幕镜像
     *
     * @param context     上下文对象
     * @param requestCode 启动权限码
     * @param data        上下文意图
     */
    void startScreenMirror(Context context, int requestCode, Intent data);

    /**
     * 停止屏幕镜像
     */
    void stopMirror();

    /**
     * 是否再进行屏幕镜像
     */
    boolean isMirroring();

    /**
     * 设置通道体验类型
     */
    default void setContentShareExperience(AirMirrorType type) {
    }

    /**
     * Passed to setContentShareExperience; the default method ignores it, so the choice matters
     * only to implementations that override it.
     */
    enum AirMirrorType {
        /**
         * 内容画质更优先体验
         */
        CONTENT_QUALITY_EXPERIENCE,

        /**
         * 内容帧率速度优先体验
         */
        CONTENT_SPEED_EXPERIENCE,
    }


    /**
     * onSuccess, onError and onSelfExit must be implemented. Server exit, request denial and
     * session audit errors are optional and are silently ignored unless overridden.
     */
    interface MirrorListener {
        /**
         * 镜像成功触发
         */
        void onSuccess();

        /**
         * 镜像失败触发
         */
        void onError(String error);

        /**
         * 服务端退出了镜像触发
         */
        default void onMirrorExitByServer() {
        }

        /**
         * 主动退出镜像触发
         */
        void onSelfExit();

        /**
         * 请求被拒绝触发
         */
        default void onRequestDenied() {
        }

        /**
         * 会话审核错误触发
         */
        default void onSessionAuditError() {
        }
    }

}
