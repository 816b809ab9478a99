/*
 * Keeps the integer codes for message kinds and message targets as constants in the companions of
 * two annotation classes. SOURCE retention keeps the annotations out of compiled classes, while
 * the constants stay usable anywhere.
 */
package com.renvivex.imsdk.service.bean

import kotlin.annotation.AnnotationRetention

class IMMsg {
    @Retention(AnnotationRetention.SOURCE)
    annotation class MsgType {
        companion object {
            const val TEXT = 1
            const val IMAGE = 2
            const val FILE = 3
            const val CUSTOM = 4
            const val VOICE = 5
            // 会话通知
            const val CONVERSATION = 10
            // app通知
            const val NOTIFY = 11
        }
    }
    @Retention(AnnotationRetention.SOURCE)
    annotation class TargetType {
        companion object {
            const val SINGLE = 1
            const val GROUP = 2
            const val CHAT_ROOM = 3
            const val VIRTUAL_ROOM = 4
        }
    }
}
