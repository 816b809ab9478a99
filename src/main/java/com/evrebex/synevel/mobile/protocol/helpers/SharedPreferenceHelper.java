/*
 * Keeps one device UUID string in a private preferences file named UUID under the key device_uuid,
 * read by getUUID and written by saveUUID.
 */
package com.evrebex.synevel.mobile.protocol.helpers;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceHelper {

    private static final String FILE_NAME_UUID = "UUID";
    private static final String KEY_DEVICE_UUID = "device_uuid";

    public static String getUUID(Context context){
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(FILE_NAME_UUID, Context.MODE_PRIVATE);
        // Returns an empty string when nothing has been saved yet, never null.
        return sharedPreferences.getString(KEY_DEVICE_UUID,"");
    }

    public static void saveUUID(Context context, String uuid) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(FILE_NAME_UUID, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_DEVICE_UUID, uuid);
        // commit writes synchronously, so the UUID is stored before saveUUID returns.
        editor.commit();
    }
}
