/*
 * Helpers for a message content's extras, a string holding a JSON object of custom properties,
 * plus lowercase MD5 hashing, a keyed signing hash, local message ids and manifest meta-data
 * lookup. The extras helpers parse with Gson, read or add one string property, and fall back to
 * empty results or defaults when parsing fails. addFileFormatToExtras writes the same
 * KEY_RENVIVEX_FILE_FORMAT key that the suffix getters read, so a format stored by one is found by
 * the others. generateCStoreSign and toLowerCaseMd5 both end in the private hex encoder.
 */
package com.renvivex.imsdk.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvivex.rtmq.im.jni.BaseContent;
import com.renvivex.rtmq.im.jni.ImageContent;
import com.renvivex.rtmq.im.jni.VoiceContent;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class Utils {
    private static final String TAG = "Utils";
    public static final String KEY_RENVIVEX_MC_FILE_BASE_URL = "RENVIVEX_MC_FILE_BASE_URL";
    public static final String KEY_RENVIVEX_FILE_FORMAT = "privateRenvivexIMFileFormat";

    private Utils() {
    }

    public static void addFileFormatToExtras(BaseContent content, String format) {
        addCustomProperty(content, KEY_RENVIVEX_FILE_FORMAT, format);
    }

    public static String getFileFormatFromExtras(String extrasStr) {
        String fileFormat = "";
        try {
            // Null, malformed or non-object extras, or a non-string value under the key, throw
            // inside the try and leave the result empty.
            JsonObject json = new JsonParser().parse(extrasStr).getAsJsonObject();
            if (json.has(KEY_RENVIVEX_FILE_FORMAT)) {
                fileFormat = json.get(KEY_RENVIVEX_FILE_FORMAT).getAsString();
            }
        } catch (Exception e) {
        }
        return fileFormat;
    }

    public static String getImageContentSuffix(ImageContent imageContent) {
        try {
            // A null content also lands in the catch and falls back to jpg; extras of
            // {"privateRenvivexIMFileFormat":"png"} give png.
            if (!TextUtils.isEmpty(imageContent.extras)) {
                String suffix = Utils.getFileFormatFromExtras(imageContent.extras);
                if (!TextUtils.isEmpty(suffix)) {
                    return suffix;
                }
            }
        } catch (Exception e) {
        }
        return "jpg";
    }

    public static String getVoiceContentSuffix(VoiceContent voiceContent) {
        try {
            // Same lookup as for images, with amr as the fallback.
            if (!TextUtils.isEmpty(voiceContent.extras)) {
                String suffix = Utils.getFileFormatFromExtras(voiceContent.extras);
                if (!TextUtils.isEmpty(suffix)) {
                    return suffix;
                }
            }
        } catch (Exception e) {
        }
        return "amr";
    }

    public static String queryCustomProperty(BaseContent baseContent, String key) {
        // baseContent must be non-null, because extras is read before the try; empty extras
        // returns "" without parsing.
        if (TextUtils.isEmpty(baseContent.extras)) {
            return "";
        }
        try {
            JsonObject json = new JsonParser().parse(baseContent.extras).getAsJsonObject();
            if (json.has(key)) {
                return json.get(key).getAsString();
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static void addCustomProperty(BaseContent baseContent, String key, String value) {
        JsonObject json;
        if (TextUtils.isEmpty(baseContent.extras)) {
            json = new JsonObject();
        } else {
            try {
                // Extras that do not parse as a JSON object are replaced by a new object holding
                // only this key, so their old contents are lost.
                json = new JsonParser().parse(baseContent.extras).getAsJsonObject();
            } catch (Exception e) {
                json = new JsonObject();
            }
        }
        // An existing value under the same key is overwritten, and the whole object is stored back
        // as compact JSON.
        json.addProperty(key, value);
        baseContent.extras = json.toString();
    }

    /**
     * 非空字符串转md5加密，带篡改验证，key使用固定值
     *
     * @param param 字符串
     * @return MD5
     */
    public static String generateCStoreSign(String param) {
        String md5Key = "YOUR_CSTORE_SIGN_KEY";
        // The fixed key is appended after param before hashing, so the same param always yields
        // the same 32-character lowercase hash.
        String realKey = param + md5Key;
        return toLowerCaseMd5(realKey);
    }

    /**
     * 移除所有的 `-` 分隔符
     * 如：UUID.randomUUID().toString().replace("-", "")
     * @return 32位uuid 小写
     */
    public static String generateLocalMsgId() {
        String msgId;
        try {
            // The 36-character UUID string loses its 4 hyphens, leaving 32 hex characters; the
            // timestamp fallback is a decimal string of another length.
            msgId = UUID.randomUUID().toString().replace("-", "");
        } catch (Exception e) {
            //使用当前时间戳字符串
            msgId = Long.toString(System.currentTimeMillis());
        }
        return msgId;
    }

    /**
     * 字节转成hex字符串
     *
     * @param bytes 字节
     * @return hex小写字符串
     */
    private static String toHexLowerCaseString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        int ch;
        for (byte b : bytes) {
            // Masking with 0xFF maps a negative byte into 0..255, so byte -1 becomes 255 and
            // prints as ff.
            ch = (b & 0xFF);
            // Values below 16 get a leading zero, so 0x0A prints as 0a and each byte takes exactly
            // two characters; a 16-byte MD5 digest becomes 32.
            if (ch < 0x10) {
                builder.append('0');
            }
            builder.append(Integer.toHexString(ch).toLowerCase());
        }
        return builder.toString();
    }

    public static String toLowerCaseMd5(String value) {
        String md5Hex = "";
        try {
            byte[] bytes = value.getBytes("UTF-8");
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.reset();
            md5.update(bytes);
            // If MD5 or UTF-8 were unavailable, the catches leave the result as the empty string.
            md5Hex = toHexLowerCaseString(md5.digest());
        } catch (NoSuchAlgorithmException e) {
        } catch (UnsupportedEncodingException e) {
        }
        return md5Hex;
    }

    public static Object getMetaData(Context context, String key) {
        String packageName = context.getPackageName();
        ApplicationInfo appInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            // GET_META_DATA is needed for metaData to be filled in at all.
            appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Null when the package lookup fails, the app has no meta-data, or the key is absent;
        // otherwise the Bundle's value in the type it was stored as.
        return appInfo == null || appInfo.metaData == null ? null : appInfo.metaData.get(key);
    }
}
