// Stand-in for the Tencent TBS (X5) SDK's listener type, which Maven Central does not serve; no member of it is called.
package com.tencent.tbs.video.interfaces;

public interface IUserStateChangedListener {
}
