package com.fenranor.maxme.model

/**
 * @comment 会议房间信息
 * @property id 会议ID（不常用）
 * @property no 会议号
 * @property owner 创建者token
 * @property ownerNickname owner昵称
 * @property options 开房选项
 * @property features 开房选项
 * @property duration 会议时长
 * @property audioMuted 麦克风是否静音 true静音，false非静音
 * @property videoMuted 摄像头是否静音 true静音，false非静音
 * @property isRejoin 是否是重入 true：重入 false：第一次进会
 * @property mainVenue 主会场Token
 * @property dataSrvAddr 数据服务地址，域名/ip地址
 * @property mediaPattern 会议模式
 * @property contentState 共享状态
 * @property customizeData 自定义房间信息
 * @property extState EXT状态
 * @property topic 会议主题
 * @property password 会议密码
 * @property uuid 会议uuid
 * @property selfUuid 自己的uuid
 * @property toString() 方法用于打印 MaxRoomInfo 类的内容
 */
class MaxRoomInfo {
    /**
     * Every field defaults to an empty string, zero, false or a fixed enum value, so a new
     * instance has no null members.
     */
    var id: String = ""
    var no: String = ""
    var owner: String = ""
    var ownerNickname: String = ""
    /**
     * options holds Int values while features holds String values; both start as empty maps.
     */
    var options: HashMap<String, Int> = hashMapOf()
    var features: HashMap<String, String> = hashMapOf()
    var duration: Long = 0
    var audioMuted: Boolean = false
    var videoMuted: Boolean = false
    var isRejoin: Boolean = false
    var mainVenue: String = ""
    var dataSrvAddr: String = ""
    var mediaPattern: MaxMediaPattern = MaxMediaPattern.PATTERN_VIEW
    var contentState: MaxContentState = MaxContentState.CONTENT_STATE_NONE
    var customizeData: String = ""
    var extState: String = ""
    var topic: String = ""
    var password: String = ""
    var uuid: String = ""
    var selfUuid: String = ""

    /**
     * Only the identity string, mediaPattern, the two mute flags, duration and uuid are printed;
     * password, topic and the other fields stay out of the output.
     */
    override fun toString(): String {
        return super.toString() + " : mediaPattern ："+mediaPattern+
                "audioMuted : $audioMuted"+
                ", videoMuted : $videoMuted"+
                ", duration : $duration"+
                ", uuid : $uuid"
    }
}
