package com.renvivex.lib.cstoreupload.bean;

/**
 * Reply of the upload itself, parsed by Gson; its content is passed on as is.
 */
public class UploadCloudResponseInfo {
}
