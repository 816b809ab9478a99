package com.fenranor.maxme.observer

/**
 * status arrives as a plain Int whose values are defined in MaxRecordStatus.
 */
interface MaxCloudRecordObserver {
    /**
     * 远程录制状态
     * @param status MaxRecordStatus.kt
     * @param operatorUuid 操作人
     * @param reason
     */
    fun onCloudRecordStatus(status: Int, operatorUuid: String, reason: Int)
}
