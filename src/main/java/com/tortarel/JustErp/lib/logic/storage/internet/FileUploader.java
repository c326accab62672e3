package com.tortarel.JustErp.lib.logic.storage.internet;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.tortarel.JustErp.lib.logic.config.MapiConfig;
import com.tortarel.JustErp.lib.logic.storage.internet.okhttp.OkNetCore;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a file (e.g. a log file) to the ERP as a multipart form: the params as fields and the
 * file as part "file". The outcome goes to the handler as msg.obj, a map with "flag" (Boolean,
 * true when the server answered with a 2xx) and "reStr" (the answer body, or the error text).
 */
public class FileUploader {

    /** Upload address under the ERP root. */
    public static final String UPLOAD_PATH = "/mobile/service/log/upload.aspx";

    /**
     * The request goes through the app's shared client (cookies, headers, logging).
     */
    public FileUploader(Context context) {
    }

    public void post_file(Map<String, String> params, File file, final Handler handler) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                body.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        body.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        Request request = new Request.Builder()
                .url(MapiConfig.getErpRoot() + UPLOAD_PATH)
                .header("timestamp", "" + System.currentTimeMillis())
                .post(body.build())
                .build();
        OkNetCore.newInstance().getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                send(handler, false, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String text = response.body() == null ? "" : response.body().string();
                send(handler, response.isSuccessful(), response.isSuccessful() ? text : response.code() + " " + text);
            }
        });
    }

    private static void send(Handler handler, boolean flag, String reStr) {
        if (handler == null) return;
        Map<String, Object> map = new HashMap<>();
        map.put("flag", flag);
        map.put("reStr", reStr);
        Message msg = handler.obtainMessage();
        msg.obj = map;
        handler.sendMessage(msg);
    }
}
