/*
 * Declares one operation: upload a local file using given upload info.
 */
package com.renvivex.lib.cstoreupload.upload;

import com.renvivex.lib.cstoreupload.bean.UploadInfo;

public interface IUploader {

    void upload(UploadInfo uploadInfo, String filePath);

}
