/*
 * Notifies of each change in login state.
 */
package com.renvivex.imsdk.callback.aidl;

import com.renvivex.rtmq.im.jni.LoginState;

public interface ILoginCallback {

  void onLoginStatusChanged(LoginState loginState);

}
