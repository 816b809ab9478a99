/*
 * Carries one event as a version, type, id and string body. EventManager converts it to and from
 * JSON with Gson, so the instance field names are the JSON keys, and renaming them changes the
 * message format. The static field is skipped by Gson; instead it records the version of the most
 * recently received event, which EventManager sets process-wide on every incoming message.
 */
package com.evrebex.synevel.mobile.protocol.newprotocol.event;

import com.evrebex.synevel.screensharesdk.common.utils.RLog;

public class Event {
    private int mVersion;
    private int mType;
    private int mId;
    private String mBody;
    /**
     * Stays 0 until the first event is received.
     */
    private static int mCurrentReceiverEventVersion;

    public Event(int version, int type, int id, String body) {
        this.mVersion = version;
        this.mType = type;
        this.mId = id;
        this.mBody = body;
    }

    public static int getCurrentReceiverEventVersion() {
        return mCurrentReceiverEventVersion;
    }

    public static void setCurrentReceiverEventVersion(int currentReceiverEventVersion) {
        RLog.d("setCurrentReceiverEventVersion", currentReceiverEventVersion+"");
        mCurrentReceiverEventVersion = currentReceiverEventVersion;
    }

    public String getBody() {
        return mBody;
    }

    public int getId() {
        return mId;
    }

    public int getType() {
        return mType;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setBody(String body) {
        this.mBody = body;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public void setType(int type) {
        this.mType = type;
    }

    public void setVersion(int version) {
        this.mVersion = version;
    }

    @Override
    public String toString() {
        return "version:" + mVersion + "，type:" + mType + "，id:" + mId + "，" + "body:" + mBody;
    }
}
