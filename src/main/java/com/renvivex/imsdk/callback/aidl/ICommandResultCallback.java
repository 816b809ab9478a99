/*
 * Reports a single command's request, response, int code and long sid.
 */
package com.renvivex.imsdk.callback.aidl;

import com.renvivex.rtmq.im.jni.SingleCmdReq;
import com.renvivex.rtmq.im.jni.SingleCmdRsp;

public interface ICommandResultCallback {

  void onSingleCommandResult(SingleCmdReq req, SingleCmdRsp rsp, int code, long sid);

}
