/*
 * Requests an upload policy with an asynchronous HTTP GET and reports the outcome to the given
 * Handler, so results arrive on that Handler's thread rather than on OkHttp's callback thread.
 * Each enqueued request ends in one message: MSG_CODE_UPLOAD_POLICY_SUCCESS carrying the parsed
 * data, or MSG_CODE_UPLOAD_POLICY_ERROR with no payload.
 */
package com.renvivex.lib.cstoreupload.cstore;

import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.renvivex.lib.cstoreupload.Define;
import com.renvivex.lib.cstoreupload.bean.UploadDataInfo;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CstoreImpl implements ICstore {

    private Handler mHandler;

    public CstoreImpl(Handler handler) {
        this.mHandler = handler;
    }

    @Override
    public void requestUploadPolicy(String url, Map<String, String> headers) {
        // A new client is built for each request.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(Define.TIME_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .readTimeout(Define.TIME_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(Define.TIME_CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .build();
        Request.Builder builder = new Request.Builder().url(url);
        // A null or empty map adds no headers.
        if(headers != null && !headers.isEmpty()) {
            for(String key : headers.keySet()) {
                builder.addHeader(key, headers.get(key));
            }
        }
        Request request = builder.build();
        Call call = client.newCall(request);
        // enqueue returns at once; the callbacks below run on a background thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures and timeouts carry no payload, so the listener sees only the
                // code.
                Message errorMsg = Message.obtain();
                errorMsg.what = Define.MSG_CODE_UPLOAD_POLICY_ERROR;
                mHandler.sendMessage(errorMsg);
            }

            @Override
            public void onResponse(Call call, Response response) {
                Message msg = Message.obtain();
                try {
                    // Only a 2xx status counts as success; any other status closes the response
                    // and reports an error.
                    if(response.isSuccessful()) {
                        String responseContent = response.body().string();
                        UploadDataInfo dataInfo = new Gson().fromJson(responseContent, UploadDataInfo.class);
                        msg.what = Define.MSG_CODE_UPLOAD_POLICY_SUCCESS;
                        // For an empty body Gson returns null and this line throws after what is
                        // already SUCCESS; the catch then resets what to ERROR before the finally
                        // sends it.
                        msg.obj = dataInfo.getData();
                    } else {
                        msg.what = Define.MSG_CODE_UPLOAD_POLICY_ERROR;
                        response.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = Define.MSG_CODE_UPLOAD_POLICY_ERROR;
                } finally {
                    // Sending from finally guarantees one message per response, whether or not
                    // parsing succeeded.
                    mHandler.sendMessage(msg);
                }
            }
        });
    }
}
