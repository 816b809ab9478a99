/*
 * Uploads a file to a cloud URL as a multipart form POST and reports back through an Android
 * Handler. upload takes the first upload policy from the info. uploadFileToCloud then adds that
 * policy's headers and form fields, appends the file as a progress-reporting part and enqueues the
 * call asynchronously. Results arrive as Handler messages: what 104 with an integer percentage
 * while sending, 103 with the parsed response on success, and 102 on any failure.
 */
package com.renvivex.lib.cstoreupload.upload;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.renvivex.lib.cstoreupload.bean.PolicyListInfo;
import com.renvivex.lib.cstoreupload.bean.UploadCloudResponseInfo;
import com.renvivex.lib.cstoreupload.bean.UploadFieldsInfo;
import com.renvivex.lib.cstoreupload.bean.UploadInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UploaderImpl implements IUploader {

    private static final String TAG = "UploaderImpl";

    private static String KEY_FILE = "file";
    private static String KEY_MEDIA_TYPE = "application/octet-stream";

    /**
     * Receives every status message. Sends come from the caller's thread or from OkHttp threads,
     * and this Handler's Looper decides where they are handled.
     */
    private Handler mHandler;

    public UploaderImpl(Handler handler) {
        mHandler = handler;
    }

    private void uploadFileToCloud(String filePath, String url, List<UploadFieldsInfo> headerFields, List<UploadFieldsInfo> formFields) {
        File file = new File(filePath);

        // A missing file is reported with the same 102 code as network errors, before any request
        // is built.
        if (!file.exists()) {
            Message message = Message.obtain();
            message.what = 102;
            mHandler.sendMessage(message);
            return;
        }

        Request.Builder builder = new Request.Builder();
        for (UploadFieldsInfo info : headerFields) {
            builder.addHeader(info.getKey(), info.getValue());
        }

        MultipartBody.Builder formBuilder = new MultipartBody.Builder();
        formBuilder.setType(MultipartBody.FORM);
        for (UploadFieldsInfo info : formFields) {
            formBuilder.addFormDataPart(info.getKey(), info.getValue());
        }

        // 将文件转为RequestBody
        ProgressRequestBody requestBody = new ProgressRequestBody(MediaType.parse(KEY_MEDIA_TYPE), file, new ProgressRequestBody.IProgressListener() {
            @Override
            public void onProgress(long total, long remaining, boolean done) {
                // Percentage sent, using integer division. For example, total 5000 and remaining
                // 2952 gives 2048*100/5000 = 40. An empty file never reaches this callback,
                // because its first read returns -1.
                int progress = (int) ((total - remaining) * 100 / total);

                Message message = Message.obtain();
                message.what = 104;
                message.obj = progress;
                mHandler.sendMessage(message);
            }
        });
        // The file part is added after the form fields, so it is the last part of the body.
        formBuilder.addFormDataPart(KEY_FILE, file.getName(), requestBody);

        //创建RequestBody
        MultipartBody multipartBody = formBuilder.build();

        //创建Request
        Request request = builder
                .url(url)
                .post(multipartBody)
                .build();

        //创建/Call
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10L, TimeUnit.SECONDS)
                .build();

        //加入队列 异步操作
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message message = Message.obtain();
                message.what = 102;

                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Message message = Message.obtain();
                try {
                    if (response.isSuccessful()) {
                        //解析json
                        String resultData = response.body().string();
                        // A parse failure falls to the catch below and becomes a 102 message.
                        UploadCloudResponseInfo info = new Gson().fromJson(resultData, UploadCloudResponseInfo.class);

                        message.what = 103;
                        message.obj = info;

                    } else {
                        message.what = 102;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    message.what = 102;
                } finally {
                    // On every path, the finally block closes the response and sends exactly one
                    // result message.
                    response.close();
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    @Override
    public void upload(UploadInfo uploadInfo, String filePath) {
        if (uploadInfo == null) {
            return;
        }
        List<PolicyListInfo> policyList = uploadInfo.getPolicyList();
        // Removes and uses the first policy, so each call consumes one entry of the list held by
        // uploadInfo. An empty list makes remove throw IndexOutOfBoundsException.
        PolicyListInfo policyListInfo = policyList.remove(0);
        uploadFileToCloud(filePath, policyListInfo.getUploadUrl(), policyListInfo.getHeaderFields(), policyListInfo.getFormFields());
    }
}
