/*
 * JSON bean that declares no fields of its own beyond JsonBean.
 */
package com.renvivex.rtmq.im.jni;

import com.renvivex.library.mc.common.json.JsonBean;

public class UidInfo extends JsonBean {
}
