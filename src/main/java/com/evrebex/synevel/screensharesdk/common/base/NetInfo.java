/*
 * Plain data holder for network details: an AP address and a network address, a port, visible and
 * hidden SSID, password and IP values, an AP-enabled flag, and separate network SSID and password.
 * @Keep stops code shrinking from removing or renaming it. toString prints every field.
 */
package com.evrebex.synevel.screensharesdk.common.base;

import androidx.annotation.Keep;

@Keep
public class NetInfo {

  public static final String TAG = "NetInfo";

  public String apIp;
  public String netIp;

  public int port = 0;

  public String ssid;
  public String password;
  public String hideSsid;
  public String hidePassword;
  public String hideIp;

  public boolean isApEnable = false;

  public String netSsid;
  public String netPassword;

  @Override
  public String toString() {
    return "NetInfo{" +
            "apIp='" + apIp + '\'' +
            ", netIp='" + netIp + '\'' +
            ", port=" + port +
            ", ssid='" + ssid + '\'' +
            ", password='" + password + '\'' +
            ", hideSsid='" + hideSsid + '\'' +
            ", hidePassword='" + hidePassword + '\'' +
            ", hideIp='" + hideIp + '\'' +
            ", isApEnable=" + isApEnable +
            ", netSsid='" + netSsid + '\'' +
            ", netPassword='" + netPassword + '\'' +
            '}';
  }
}
