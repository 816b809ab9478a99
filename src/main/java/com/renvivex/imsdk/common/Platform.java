/*
 * Pairs each platform with a fixed number; valueOf(int) maps numbers back, and anything outside 1
 * to 7, such as 0 or 9, falls to UNKNOWN.
 */
package com.renvivex.imsdk.common;

import com.renvivex.library.mc.common.json.JsonModel;

public enum Platform implements JsonModel {

  UNKNOWN(0), WIN(1), ANDROID(2), IOS(3), WEB(4), SEEWOOS(5), MAC(6), LINUX(7),
  ;

  private Platform(int value) {
    this.value = value;
  }

  /**
   * The 0 initializer runs before the constructor body, so each constant still ends up with the
   * number given in its declaration.
   */
  private int value = 0;

  public int value() {
    return value;
  }

  public static Platform valueOf(int value) {
    switch (value) {
      case 1:
        return Platform.WIN;
      case 2:
        return Platform.ANDROID;
      case 3:
        return Platform.IOS;
      case 4:
        return Platform.WEB;
      case 5:
        return Platform.SEEWOOS;
      case 6:
        return Platform.MAC;
      case 7: return Platform.LINUX;
      default:
        return Platform.UNKNOWN;
    }
  }

}
