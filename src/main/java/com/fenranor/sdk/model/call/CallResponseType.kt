/*
 * Pairs each call response state with a fixed integer value, numbered consecutively from one to
 * six.
 */
package com.fenranor.sdk.model.call

import androidx.annotation.Keep

@Keep
enum class CallResponseType(val value: Int) {
    CALLING(1),             //撥號中
    CONNECTING(2),          //通話中
    ACCEPT(3),              //接通
    BUSY(4),                //忙線中
    NUM_LIMIT(5),           //視訊會議人數已達上限
    CANCEL(6)               //呼叫取消
}
