package com.evrebex.synevel.crcp.photo.sender;

/**
 * 图片浏览事件监听器
 */
public interface PhotoBrowserSenderListener {

    /**
     * 缩放时触发。
     * @param scale 缩放比例
     * @param xPoint 横坐标
     * @param yPoint 纵坐标
     */
    void onScale(double scale, double xPoint, double yPoint);

    /**
     * 加载图片进度
     * @param loadProgress 图片加载进度
     */
    void onLoadProgress(int loadProgress);

    /**
     * @param index NO USE
     */
    void onOutOfRange(int index);

    /**
     * 照片加载成功
     */
    void onPhotoSuccess();

    /**
     * 照片加载失败
     */
    void onPhotoFail();

    /**
     * 服务器端决定让照片浏览结束
     */
    void onExitPhotoByServer();
}
