/*
 * One key and value pair, used for both the header fields and the form fields of an upload.
 */
package com.renvivex.lib.cstoreupload.bean;

public class UploadFieldsInfo {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
