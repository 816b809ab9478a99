/*
 * Uploads a file in two steps: fetch an upload policy over HTTP through ICstore, then send the
 * file with the returned UploadInfo through IUploader. Both workers report to one main-looper
 * Handler using the message codes in Define. The handler chains the policy result into the file
 * upload and forwards progress, success and failure to the UplaodListener on the main thread. The
 * path waits in mFilePath between the two steps, so an instance handles one policy-based upload at
 * a time.
 */
package com.renvivex.lib.cstoreupload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.renvivex.lib.cstoreupload.bean.UploadCloudResponseInfo;
import com.renvivex.lib.cstoreupload.bean.UploadInfo;
import com.renvivex.lib.cstoreupload.cstore.CstoreImpl;
import com.renvivex.lib.cstoreupload.cstore.ICstore;
import com.renvivex.lib.cstoreupload.upload.IUploader;
import com.renvivex.lib.cstoreupload.upload.UploaderImpl;

import java.util.Map;

public class CstoreUploader {
    private static final String TAG = "CstoreUploader";
    private ICstore mCstore;
    private IUploader mUploader;
    private String mUploadUrl;
    private String mFilePath;
    private UplaodListener mUploadListener;

    public CstoreUploader(UplaodListener listener) {
        this.mUploadListener = listener;
        initCstore();
        initUploader();
    }

    /**
     * mHandler is a field initialiser, so it is already set when the constructor calls these
     * helpers. Both helpers post to that same handler.
     */
    private void initCstore() {
        this.mCstore = new CstoreImpl(mHandler);
    }

    private void initUploader() {
        this.mUploader = new UploaderImpl(mHandler);
    }

    public void uploadWithPolicy(String policyHostUrl, String filePath) {
        uploadWithPolicy(policyHostUrl, filePath, null);
    }

    /**
     * Skips the policy step; the path goes straight to the uploader and is not stored in
     * mFilePath.
     */
    public void uploadWithUploadInfo(UploadInfo uploadInfo, String filePath) {
        mUploader.upload(uploadInfo, filePath);
    }

    public void uploadWithPolicy(String policyHostUrl, String filePath, Map<String, String> headers) {
        // The path is saved before the URL check, so it is replaced even when the call then
        // throws; a second call before the first policy returns makes that policy upload the newer
        // path.
        mFilePath = filePath;
        if(!TextUtils.isEmpty(policyHostUrl)) {
            mCstore.requestUploadPolicy(policyHostUrl, headers);
        } else {
            throw new IllegalStateException("policyHostUrl 不能为空");
        }
    }

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case Define.MSG_CODE_UPLOAD_POLICY_SUCCESS:
                    //获取上传策略成功，开始上传文件
                    uploadWithUploadInfo((UploadInfo) msg.obj, mFilePath);
                    break;
                case Define.MSG_CODE_UPLOAD_POLICY_ERROR:
                case Define.MSG_CODE_UPLOAD_FILE_FAILED:
                    if(mUploadListener != null) {
                        // The listener receives the message code itself: 100 for a policy error,
                        // 102 for a file failure.
                        mUploadListener.onCstoreUploadFailed(msg.what);
                    }
                    break;
                case Define.MSG_CODE_UPLOAD_FILE_SUCCESS:
                    if(mUploadListener != null) {
                        mUploadListener.onCstoreUploadSuccess((UploadCloudResponseInfo) msg.obj);
                    }
                    break;
                case Define.MSG_CODE_UPLOAD_FILE_PROGRESS:
                    // Progress messages without an Integer payload are dropped.
                    if(mUploadListener != null && msg.obj != null && msg.obj instanceof Integer) {
                        mUploadListener.onCstoreUploadProgress((int) msg.obj);
                    }
                    break;
            }
        }
    };


}
