/*
 * Generic wrapper for a server reply: a payload of type T plus a numeric code and a message.
 */
package com.welrinor.airsdk.air.bean;

public class BaseResponse<T> {

    /**
     * Typed as T, so a deserializer needs the full parameterized type to build the payload; with a
     * null data the string shows data=null.
     */
    public T data;

    public int code;

    public String message;

    @Override
    public String toString() {
        return "BaseResponse{" +
                "data=" + data +
                ", code=" + code +
                ", message='" + message + '\'' +
                '}';
    }
}
