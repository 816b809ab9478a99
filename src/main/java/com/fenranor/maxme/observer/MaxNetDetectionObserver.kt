package com.fenranor.maxme.observer

/**
 * percent is the detection progress, and json holds the stream details found.
 */
interface MaxNetDetectionObserver {
    /**
     * 网络检测的回调
     * @param percent 检测进度百分比
     * @param json json字符串，该字符串详细参照本文档，获取实时流，可用流，以及错误形式的流，
     * 错误使用尽量保证业务的可用性
     */
    fun onChecking(percent: Int, json: String)
}
