package com.evrebex.synevel.crcp.photo.receiver;

/**
 * 接收图片浏览请求的处理器
 */
public interface PhotoBrowseRequestHandler {
    /**
     * 请求显示指定url的图片
     * @param photoReceiverHandler 接收端接收图片显示的处理器，用于向发送端上报图片显示结果
     * @param photoUrl 要显示的图片的url。
     * @param scale 初始加载时的缩放比例，由发送端传入
     */
    void onRequestPhotoShow(PhotoReceiverHandler photoReceiverHandler, String photoUrl, double scale);
}
