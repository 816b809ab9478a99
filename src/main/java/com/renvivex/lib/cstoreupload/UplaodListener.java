/*
 * Callbacks CstoreUploader makes on the main thread for upload success, progress and failure
 * codes.
 */
package com.renvivex.lib.cstoreupload;

import com.renvivex.lib.cstoreupload.bean.UploadCloudResponseInfo;

public interface UplaodListener {
    void onCstoreUploadSuccess(UploadCloudResponseInfo info);
    void onCstoreUploadProgress(int progress);
    void onCstoreUploadFailed(int code);
}
