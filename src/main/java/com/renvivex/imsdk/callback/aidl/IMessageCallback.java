/*
 * Delivers each received IMMessage through one method.
 */
package com.renvivex.imsdk.callback.aidl;

import com.renvivex.rtmq.im.jni.IMMessage;

public interface IMessageCallback {

  void onReceived(IMMessage IMMessage);

}
