package com.evrebex.synevel.screensharesdk.common.utils;

import android.util.Base64;

import com.evrebex.synevel.screensharesdk.common.base.Constants;

import java.nio.charset.StandardCharsets;

/**
 * The receiver publishes its PIN in the NSD record as Base64 of the PIN XOR-ed with
 * Constants.NSD_PASSWORD_KEY; this undoes it.
 */
public class NsdUtil {

    public static String decryptPincode(String encrypted) {
        byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
        byte[] key = Constants.NSD_PASSWORD_KEY.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] ^= key[i % key.length];
        }
        return new String(data, StandardCharsets.UTF_8);
    }
}
