package com.renvivex.lib.cstoreupload.bean;

import java.util.List;

/**
 * Where to POST the file, with the headers and form fields to send along.
 */
public class PolicyListInfo {
    private String uploadUrl;
    private List<UploadFieldsInfo> headerFields;
    private List<UploadFieldsInfo> formFields;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public List<UploadFieldsInfo> getHeaderFields() {
        return headerFields;
    }

    public List<UploadFieldsInfo> getFormFields() {
        return formFields;
    }
}
