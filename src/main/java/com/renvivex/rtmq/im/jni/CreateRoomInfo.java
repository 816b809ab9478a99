/*
 * Room-creation request holding only the name passed to its constructor.
 */
package com.renvivex.rtmq.im.jni;

import com.renvivex.library.mc.common.json.JsonBean;

public class CreateRoomInfo extends JsonBean {
    public String name;

    public CreateRoomInfo(String name) {
        this.name = name;
    }
}
