/*
 * Fills a session-benefit record from a JSON string. Session id, room code and the close flag come
 * from the top level, and a nested Reason is parsed from the "reason" member. User identity comes
 * from "user" and is then overridden by "reason.payload". A parse error is logged and leaves
 * whatever fields were already set.
 */
package com.fenranor.maxme.model;

import com.fenranor.maxme.nativeimp.LoggingJNI;

import org.json.JSONException;
import org.json.JSONObject;

public class MaxBenefitInfo {

    private String TAG = "MaxBenefitInfo";

    public String sessionId;
    public String roomNo;

    public boolean close;

    public Reason reason;
    public String userId;
    public String deviceId;
    public String nickName;

    /**
     * This is a non-static inner class, so it can log with the outer TAG but must be created
     * through an instance, as transform below does.
     */
    public class Reason {
        public int type;
        public long id;
        public int maxTime;            //毫秒
        public int willCloseTime;      //毫秒
        public String message;
        public long expiredTime;
        public long createTime;

        /**
         * Reads the Reason fields from its own JSON text; createTime is not read here and must be
         * set by the caller.
         */
        public Reason transform(String reason){
            if (reason == null)
                return this;

            LoggingJNI.v(TAG, "Reason json:" + reason);
            try {
                JSONObject jsonObject = new JSONObject(reason);
                type = jsonObject.optInt("type");
                id = jsonObject.optLong("benefitId");
                maxTime = jsonObject.optInt("maxSessionInterval");
                willCloseTime = jsonObject.optInt("sessionWillCloseInterval");
                message = jsonObject.optString("message");
                expiredTime = jsonObject.optLong("expiredTime");

            } catch (JSONException e) {
                LoggingJNI.v(TAG, e.toString());
            }

            return this;
        }

    }


    public MaxBenefitInfo transform(String json, long createTime){
        if (json == null)
            return this;

        LoggingJNI.v(TAG, "MaxBenefitInfo json:" + json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            sessionId = jsonObject.optString("sessionId");
            roomNo = jsonObject.optString("roomCode");
            close = jsonObject.optBoolean("isCloseSession");

            // For an object value, optString returns it as JSON text, which Reason.transform
            // parses again. If that parse fails, the Reason keeps its zero and null fields but is
            // still attached.
            reason = new Reason().transform(jsonObject.optString("reason"));
            reason.createTime = createTime;

            if(jsonObject.has("user")) {
                // getJSONObject throws if "user" is not an object, which jumps to the catch and
                // skips the payload override below.
                JSONObject user = jsonObject.getJSONObject("user");
                userId = user.optString("userId");
                deviceId = user.optString("deviceId");
                nickName = user.optString("nickname");
            }

            // user fields in the reason payload take precedence
            if(jsonObject.has("reason")) {
                JSONObject reason = jsonObject.getJSONObject("reason");
                if(reason.has("payload")) {
                    // Only userId and deviceId are overridden, so nickName keeps the value read
                    // from "user".
                    JSONObject user = reason.getJSONObject("payload");
                    userId = user.optString("userId");
                    deviceId = user.optString("deviceId");
                }
            }

        } catch (JSONException e) {
            LoggingJNI.v(TAG, e.toString());
        }

        return this;
    }

}
