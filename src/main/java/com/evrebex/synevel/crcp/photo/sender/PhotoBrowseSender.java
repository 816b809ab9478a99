/*
 * Sender side of photo browsing. It issues show, scale and exit commands through native methods,
 * and replies reach the listener given to setListener. The public sendPhotoShowCommand builds an
 * http URL from the host name, port and path, then calls the private native overload with the same
 * port.
 */
package com.evrebex.synevel.crcp.photo.sender;

import android.net.Uri;

import com.evrebex.synevel.crcp.Crcp;
import com.evrebex.synevel.crcp.Service;

/**
 * 向接收端发送图片。
 */
public class PhotoBrowseSender extends Service {

    public PhotoBrowseSender(Crcp crcp) {
        super(crcp);
    }

    public static native String getServiceId();
    @Deprecated
    public static String getServiceName(){
        return getServiceId();
    }

    /**
     * 发送图片浏览指令。
     */
    public void sendPhotoShowCommand(String name, int port, String path, double scale) {
        String photoUrl = Uri.encode("http://" + name + ":" + port + "/" + path).replace("%3A", ":").replace("%2F", "/");
        sendPhotoShowCommand(port, photoUrl, scale);
    }

    /**
     * 设置图片浏览事件监听器。
     */
    @Deprecated
    public void init(PhotoBrowserSenderListener listener) {
        setListener(listener);
    }

    /**
     * 设置图片浏览事件监听器
     * @param listener 图片浏览事件监听器。
     */
    public native void setListener(PhotoBrowserSenderListener listener);

    /**
     * 发送图片进入命令。
     *
     * @param photoUrl 待显示的图片地址。
     * @param scale 初始加载时的缩放比例
     */
    private native void sendPhotoShowCommand(int port, String photoUrl, double scale);

    /**
     * 发送图片缩放命令。
     * @param scale 缩放比例
     * @param xPoint 横坐标
     * @param yPoint 纵坐标
     */
    public native void sendPhotoScaleCommand(double scale, double xPoint, double yPoint);

    /**
     * 发送退出显示图片命令
     */
    public native void sendExitPhotoCommand();

    private native long createNativeInstance(Crcp crcp);
    @Override
    public long createNativeInstance(Object... params) {
        return createNativeInstance((Crcp) params[0]);
    }

    @Override
    public native void releaseNativeInstance();

    @Override
    public String getId() {
        return getServiceId();
    }
}
