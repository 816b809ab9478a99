/*
 * Delivers room commands and single commands through two separate methods.
 */
package com.renvivex.imsdk.callback.aidl;

import com.renvivex.rtmq.im.jni.RoomCmdData;
import com.renvivex.rtmq.im.jni.SingleCmdData;

public interface ICommandCallback {

  void onReceiveRoomCommand(RoomCmdData roomCmdData);

  void onReceiveSingleCommand(SingleCmdData singleCmdData);

}
