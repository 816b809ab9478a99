/*
 * Result of a room command send; success is code 0, as defined in BaseCmdRsp.
 */
package com.renvivex.rtmq.im.jni;

public class RoomCmdRsp extends BaseCmdRsp {
}
