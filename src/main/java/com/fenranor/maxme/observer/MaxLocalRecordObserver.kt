package com.fenranor.maxme.observer

/**
 * In both callbacks, uuid names whoever started or stopped the recording.
 */
interface MaxLocalRecordObserver {
    /**
     * 本地录制开始
     * @param uuid 操作人uuid
     */
    fun onLocalRecordOpen(uuid: String)

    /**
     * 本地录制关闭
     * @param uuid 操作人uuid
     */
    fun onLocalRecordClosed(uuid: String)
}
