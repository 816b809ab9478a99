/*
 * Names each kind of prompt dialog and broadcasts requests to close one: assigning hideDialog
 * pushes the type to every current subscriber of hideDialogObservable, then stores it.
 */
package com.fenranor.sdk.model.dialog

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class DialogInfo {

    companion object {
        var IS_SHOW_DIALOG = false
    }

    enum class DialogType {
        FLOAT_PERMISSION, // 悬浮窗口权限错误提示弹窗
        MIC_AUDIO_PERMISSION, // 麦克风授权提示弹窗
        ALL_MUTE_SPEAKER, // 全体扬声器静音确认弹窗
        ALL_UNMUTE_SPEAKER, // 全体扬声器取消静音确认弹窗
        STOP_DESKTOP_SHARE, // 停止桌面共享确认弹窗
        START_PUBLISH_IN_WHITEBOARD, // 切换摄像头/麦克风失败时，提示手动发布提示弹窗
        ALL_MUTE_MIC, // 所有麦克风静音确认弹窗
        OPEN_MIC, // 打开麦克风确认弹窗
        OPEN_CAMERA, // 打开摄像头确认弹窗
        MAIN_VENUE, // 切换到多人视图确认弹窗
        KICK_OUT, // 踢出会议室确认弹窗
        JOIN_MEETING, // 是否结束旧会议并加入新会议弹窗
        CLOSE_ON_STATE_CHANGE, // 在视频会议中打开第二个应用时， 提示关闭会议Dialog
        UNSPECIFIED, // 以上都不是
        COMMON,
        NONE
    }

    // 监听关闭任意弹窗
    private val hideDialogSubject = PublishSubject.create<DialogType>()

    // 监听关闭任意弹窗
    var hideDialog: DialogType = DialogType.NONE
        set(value) {
            // Emits before storing, so a subscriber reading hideDialog inside onNext still sees
            // the old type; repeated assignments of the same type emit too.
            hideDialogSubject.onNext(value)
            field = value
        }

    /**
     * Late subscribers get no earlier values.
     */
    val hideDialogObservable: Observable<DialogType> = hideDialogSubject
}
