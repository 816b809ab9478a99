package com.fenranor.maxme.observer

import com.fenranor.maxme.model.MaxDeviceInfo
import com.fenranor.maxme.model.MaxRet

/**
 * Added and removed events carry the whole device info. An error comes as a MaxRet together with
 * the device it concerns.
 */
interface MaxDeviceObserver {

    /**
     * 设备添加
     * @param device 添加的设备
     */
    fun onDeviceAdded(device: MaxDeviceInfo)

    /**
     * 设备移除
     * @param device 移除的设备
     */
    fun onDeviceRemoved(device: MaxDeviceInfo)

    /**
     * 设备错误
     * @param device 错误的设备
     * @param errorCode 错误码
     */
    fun onDeviceError(device: MaxDeviceInfo, errorCode: MaxRet)
}
