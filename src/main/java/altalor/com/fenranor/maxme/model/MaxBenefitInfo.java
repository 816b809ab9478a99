/*
 * Fills a session notice from a JSON string: session and room code, a close flag, user ids and
 * name, and a nested Reason with timing values and a message. The outer transform passes the
 * "reason" value to Reason.transform as text, stamps the caller's createTime on it, then reads
 * "user" and "reason.payload". Both transforms mutate and return the same instance, logging and
 * stopping on a JSONException.
 */
package altalor.com.fenranor.maxme.model;

import com.fenranor.maxme.nativeimp.LoggingJNI;

import org.json.JSONException;
import org.json.JSONObject;

public class MaxBenefitInfo {

    /**
     * Log tag, also read by the inner Reason through its enclosing instance.
     */
    private String TAG = "MaxBenefitInfo";

    public String userId;//用户id
    public String deviceId;//用户设备id
    public String sessionId;//会议id
    public String roomNo;//会议号
    public String nickName;//会议内显示名
    public boolean close;//是否关闭
    public Reason reason;//会议关闭原因

    public class Reason {
        public int type;
        public long id;//权益id
        public int maxTime;//会议最长持续时间
        public int willCloseTime;//会议将要关闭的时间
        public String message;//会议通知内容
        public long expiredTime;//权益过期时间
        public long createTime;//生成时间

        public Reason() {
        }

        /**
         * Null input returns this unchanged; keys absent from valid JSON give 0 or an empty
         * string, and createTime is left for the caller to set.
         */
        public Reason transform(String jsonString) {
            if (jsonString == null) {
                return this;
            }
            LoggingJNI.v(TAG, "Reason json:" + jsonString);
            //String 转换json，相当于请求回来的json对象
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                this.type = jsonObject.optInt("type");
                this.id = jsonObject.optLong("benefitId");
                this.maxTime = jsonObject.optInt("maxSessionInterval");
                this.willCloseTime = jsonObject.optInt("sessionWillCloseInterval");
                this.message = jsonObject.optString("message");
                this.expiredTime = jsonObject.optLong("expiredTime");
            } catch (JSONException e) {
                LoggingJNI.v(TAG, e.toString());
            }
            return this;
        }
    }

    public MaxBenefitInfo() {
    }

    public MaxBenefitInfo transform(String jsonString, long createTime) {
        if (jsonString == null) {
            return this;
        }

        LoggingJNI.v(TAG, "MaxBenefitInfo json:" + jsonString);
        //String 转换json，相当于请求回来的json对象
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            this.sessionId = jsonObject.optString("sessionId");
            this.roomNo = jsonObject.optString("roomCode");
            this.close = jsonObject.optBoolean("isCloseSession");
            // If the top-level string is invalid JSON the exception fires earlier and reason stays
            // null; an absent "reason" yields an empty string that fails to parse, leaving a
            // Reason of defaults.
            this.reason = new Reason().transform(jsonObject.optString("reason"));
            this.reason.createTime = createTime;

            if (jsonObject.has("user")) {
                JSONObject userObjJsonObject = jsonObject.getJSONObject("user");
                this.userId = userObjJsonObject.optString("userId");
                this.deviceId = userObjJsonObject.optString("deviceId");
                this.nickName = userObjJsonObject.optString("nickname");
            }

            // Runs after the "user" block, so payload ids overwrite those taken from "user".
            if (jsonObject.has("reason")) {
                JSONObject reasonObjJsonObject = jsonObject.getJSONObject("reason");
                if (reasonObjJsonObject.has("payload")) {
                    JSONObject payloadObjJsonObject = reasonObjJsonObject.getJSONObject("payload");
                    this.userId = payloadObjJsonObject.optString("userId");
                    this.deviceId = payloadObjJsonObject.optString("deviceId");
                }
            }
        } catch (JSONException e) {
            LoggingJNI.v(TAG, e.toString());
        }
        return this;
    }


}
