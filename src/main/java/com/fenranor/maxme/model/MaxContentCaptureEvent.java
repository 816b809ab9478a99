/*
 * Capture status codes: getEnum maps 1 and 2 to the temporary and permanent error states, and 0 or
 * any other code to CONTENT_CAPTURE_EVENT_OK, so an unknown code such as 3 reads as success.
 */
package com.fenranor.maxme.model;

/**
 * 系统采集事件
 */
public enum MaxContentCaptureEvent {

    CONTENT_CAPTURE_EVENT_OK(0),

    /**
     * 手机出现电话等临时状态
     */
    CONTENT_CAPTURE_EVENT_ERROR_TEMPORARY(1),

    /**
     * 手机长时间的状态，例如承载手机通知栏“正在共享你本机屏幕”的状态被关闭
     */
    CONTENT_CAPTURE_EVENT_ERROR_PERMANENT(2);

    private int value = 0;
    private MaxContentCaptureEvent(int value) {
        this.value = value;
    }

    public static MaxContentCaptureEvent getEnum(int value) {
        switch (value) {
            case 1:
                return CONTENT_CAPTURE_EVENT_ERROR_TEMPORARY;
            case 2:
                return CONTENT_CAPTURE_EVENT_ERROR_PERMANENT;
            default:
                return CONTENT_CAPTURE_EVENT_OK;
        }
    }
}
