/*
 * Single shared source of frame controllers for the video sender. One process-wide instance owns
 * one DataController, which createDataController returns on every call, and it reports h264 as the
 * only supported encoder.
 */
package com.evrebex.synevel.mobile.protocol.newprotocol.mirror.projection;

import com.evrebex.synevel.crcp.video.sender.IDataController;
import com.evrebex.synevel.crcp.video.sender.IDataSource;

public class DataSource implements IDataSource {

    /**
     * 这里就是手机端写死支持客户端的是 h264
     */
    public final static String ENCODE_ARRAY[] = {"h264"};

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile DataSource sInstance;

    private DataController mDataController;

    private DataSource() {
        mDataController = new DataController();
    }

    public static DataSource getInstance() {
        if (sInstance == null) {
            synchronized (DataSource.class) {
                if (sInstance == null) {
                    sInstance = new DataSource();
                }
            }
        }
        return sInstance;
    }

    public DataController getDataController() {
        return mDataController;
    }

    /**
     * 获取支持的编码类型
     *
     * @return String数组 支持的编码类型
     */
    @Override
    public String[] getEncoderList() {
        return ENCODE_ARRAY;
    }

    /**
     * The listener set last applies to every caller of createDataController, since they all share
     * this controller.
     */
    public void setDataControllerListener(DataControlerListener listener) {
        mDataController.setOnDataControlerListener(listener);
    }

    /**
     * createDataController
     *
     * @param suggestedEncoder suggested encoder
     * @return 共用的IDataController实现
     */
    @Override
    public IDataController createDataController(String suggestedEncoder) {
        // The encoder name is ignored. Every caller gets the same controller, queue and listener.
        return mDataController;
    }

}
