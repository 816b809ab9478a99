/*
 * Delivers each IMNotify through one method.
 */
package com.renvivex.imsdk.callback.aidl;

import com.renvivex.rtmq.im.jni.IMNotify;

public interface INotifyCallback {

  void onNotify(IMNotify notify);

}
