package com.renvivex.rtmq.im.jni;

import com.renvivex.library.mc.common.json.JsonBean;

/**
 * A command received in a room.
 */
public class RoomCmdData extends JsonBean {
    public String traceId;
}
