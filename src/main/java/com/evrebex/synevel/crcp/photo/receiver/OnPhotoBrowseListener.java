package com.evrebex.synevel.crcp.photo.receiver;

/**
 * 图片浏览事件监听器
 */
public interface OnPhotoBrowseListener {
    /**
     * 缩放时触发
     */
    void onScale(double scale, double xPoint, double yPoint);

    /**
     * 图片浏览停止时触发
     */
    void onStop();
}
