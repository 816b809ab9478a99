package com.renvivex.lib.cstoreupload.bean;

/**
 * Reply of the upload-policy request, parsed by Gson.
 */
public class UploadDataInfo {
    private UploadInfo data;

    public UploadInfo getData() {
        return data;
    }
}
