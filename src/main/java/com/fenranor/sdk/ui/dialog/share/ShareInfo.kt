package com.fenranor.sdk.ui.dialog.share

import com.fenranor.sdk.model.meeting.MeetingGateway
import java.util.ArrayList

/**
 * @nickname: 日程发起人姓名
 * @organizerName: 日程发起人Id
 * @title: 日程主题
 * @address: 会议地址
 * @scheduleTime: 发起日程的时间
 * @meetingNumber: 会议号
 * @password: 会议密码
 * @inviteUrl: 邀请链接
 * @gateways: gateways列表
 */
data class ShareInfo(
    var nickname: String,
    var organizerName: String,

    var title: String,
    var address: String,
    var scheduleTime: String,

    var meetingNumber: String,
    var password: String,
    var inviteUrl: String,
    var gateways: ArrayList<MeetingGateway>,
)
