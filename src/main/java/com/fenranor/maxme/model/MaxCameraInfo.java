/*
 * Describes one local camera by its index and position type, and MaxCameraType.getEnum turns an
 * integer code into that type.
 */
package com.fenranor.maxme.model;

public class MaxCameraInfo {
    public int index; //索引
    public MaxCameraType type; //类型

    /**
     * 设备类型，相当于本地设备摄像头的位置
     */
    public enum MaxCameraType {

        /**
         * 未知设备
         */
        UNKNOWN_DEVICE(-1),

        /**
         * 后置摄像头
         */
        BACK_CAMERA(0),

        /**
         * 前置摄像头
         */
        FRONT_FACING_CAMERA(1),

        /**
         * 外部摄像头: 独立外设硬件，例如USB插入的摄像头外设
         */
        EXTERNAL_CAMERA(2);

        private int value = 0;
        private MaxCameraType(int value) {
            this.value = value;
        }

        /**
         * Only -1, 0 and 1 map to their own constants; every other code, for example 2 or 7,
         * becomes EXTERNAL_CAMERA.
         */
        public static MaxCameraType getEnum(int value) {
            switch (value) {
                case -1:
                    return UNKNOWN_DEVICE;
                case 0:
                    return BACK_CAMERA;
                case 1:
                    return FRONT_FACING_CAMERA;
                default:
                    return EXTERNAL_CAMERA;
            }
        }
    };
}
