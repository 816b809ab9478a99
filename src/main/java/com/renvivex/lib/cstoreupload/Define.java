/*
 * Shared constants: HTTP timeouts, and the Handler message codes 100 to 104 that the policy and
 * upload workers send and CstoreUploader dispatches on.
 */
package com.renvivex.lib.cstoreupload;

public class Define {

    /**
     * CstoreImpl reads this as seconds for its connect, read and write timeouts.
     */
    public static final int TIME_CONNECT_TIMEOUT = 10;
    public static final int TIME_UPLOAD_CONNECT_TIMEOUT = 500;


    public static final int MSG_CODE_UPLOAD_POLICY_ERROR = 100;
    public static final int MSG_CODE_UPLOAD_POLICY_SUCCESS = 101;
    public static final int MSG_CODE_UPLOAD_FILE_FAILED = 102;
    public static final int MSG_CODE_UPLOAD_FILE_SUCCESS = 103;
    public static final int MSG_CODE_UPLOAD_FILE_PROGRESS = 104;
}
