/*
 * Maps an int to a status by declaration order, so 2 gives MUTE_ALL and reordering the constants
 * changes every mapping; an index outside 0 to 4 is logged through IMLog.e and yields null.
 */
package com.renvivex.imsdk.common.bean;

import com.renvivex.imsdk.common.log.IMLog;
import com.renvivex.library.mc.common.json.JsonModel;

public enum MuteStatus implements JsonModel {

  NOT_SET,
  NOT_MUTE,
  MUTE_ALL,
  MUTE_WITH_WHITE_LIST,
  MUTE_WITH_BLACK_LIST,
  ;

  public static MuteStatus valueOf(int index) {
    try {
      return MuteStatus.values()[index];
    } catch (Throwable throwable) {
      IMLog.e(throwable);
    }
    return null;
  }

}
