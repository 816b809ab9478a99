package com.renvivex.rtmq.im.jni;

import com.renvivex.library.mc.common.json.JsonBean;

public class IMMessage extends JsonBean {
    /**
     * Field names are the JSON keys used by Gson, so renaming a field changes the serialized form.
     */
    public long msgId;        //消息id
    public long seqId;        //会话消息id
    public int time;          //发送消息的时间
    public String fromId;     //发送消息用户id
    public String fromName;   //发送消息用户名字
    public int fromPlatform;  //发送消息用户类型
    public String targetId;   //接收消息用户id
    public int targetPlatform;// 接收消息用户类型，默认为0
    public String targetAppid;// 接收方的appid

    public int targetType;   //接收消息类型
    public int msgType;      //消息类型

    public int needReceipt;  //是否需要消息回执

    public int unreadCount;  //是否需要未读消息数

    public int unreadCountMTime;  //未读消息数据时间戳
    public int msgExpire;         //消息存活时间

    public BaseContent content;

    /**
     * 消息通知使用该字段
     */
    public IMMsgNotification notification;
}
