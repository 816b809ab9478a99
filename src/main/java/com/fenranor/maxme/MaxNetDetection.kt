/*
 * Network speed test control obtained from MaxApiEngine.netDetection. startCheck begins a test and
 * stopCheck ends it.
 */
package com.fenranor.maxme

import com.fenranor.maxme.observer.MaxNetDetectionObserver

/**
 * 网络质量检测接口
 */
interface MaxNetDetection {


    fun setNetDetectionObserver(observer: MaxNetDetectionObserver)
    /**
		 * 开始网速测试
		 */
    fun startCheck()

    /**
		 * 结束网速测试
		 */
    fun stopCheck()
}
