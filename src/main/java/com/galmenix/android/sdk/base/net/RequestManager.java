package com.galmenix.android.sdk.base.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galmenix.android.sdk.base.net.request.BaseRequest;
import com.galmenix.android.sdk.base.net.volley.VolleyError;
import com.galmenix.android.sdk.base.user.UserManager;
import com.galmenix.android.sdk.base.AppConfig;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sends requests on OkHttp's threads and delivers their results on the main thread. Unless a
 * request skips login, it carries the session's token and uuid as headers.
 */
public class RequestManager {
    private static RequestManager instance;
    private final Context context;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    private RequestManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) instance = new RequestManager(context);
        return instance;
    }

    public void addRequest(ResultRequest<?> result) {
        BaseRequest request = result.request;
        Request.Builder builder = new Request.Builder()
                .url(request.getBaseUrl() + request.getPath())
                .post(RequestBody.create(request.getBody(), MediaType.get("application/json; charset=utf-8")))
                .header("sdkProductId", String.valueOf(AppConfig.getSdkProductId()));
        if (!request.isLoginSkipped()) {
            builder.header("token", UserManager.getToken(context)).header("uuid", UserManager.getUuid(context));
        }
        for (Map.Entry<String, Object> h : request.getHeaders().entrySet()) {
            builder.header(h.getKey(), String.valueOf(h.getValue()));
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                main.post(() -> result.deliverError(new VolleyError(e.getMessage())));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String json = response.body().string();
                main.post(() -> result.deliver(json));
            }
        });
    }
}
