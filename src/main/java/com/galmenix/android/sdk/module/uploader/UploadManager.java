/*
 * A single process-wide instance keeps three shared collections: listeners, paths not yet
 * uploaded, and each path's order id, which lets retry resend a file under the same order.
 * upload() builds a multipart POST whose file part streams the file in reads of at most 8192 bytes
 * and posts a percentage after each read. The OkHttp callback parses the JSON reply with Gson,
 * then moves to the main thread before it touches the pending list or calls listeners. Listeners
 * are always iterated over a copy, so one can remove itself inside a callback.
 */
package com.galmenix.android.sdk.module.uploader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galmenix.android.sdk.base.user.UserManager;
import com.galmenix.android.sdk.config.AppConfig;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Uploads case files to the SDK server's /upload/file, one request each; listeners hear progress,
 * success (with the file's key) and errors, on the main thread. A file stays listed as uploading
 * until it succeeded.
 */
public class UploadManager {
    private static final UploadManager instance = new UploadManager();
    private final List<UploadListener> listeners = new ArrayList<>();
    /**
     * Each path appears here once, in first-sent order, and is removed only on a successful reply,
     * so failed paths stay listed for retry.
     */
    private final List<String> uploading = new ArrayList<>();
    /**
     * Holds the last order id for each path; nothing here removes entries, so retry still works
     * after any number of failures.
     */
    private final Map<String, String> orders = new HashMap<>();
    /**
     * Application context from the latest upload() call; retry reuses it, and retry can only find
     * a path after upload has set it.
     */
    private Context context;
    private final OkHttpClient client = new OkHttpClient();
    private final Handler main = new Handler(Looper.getMainLooper());

    public static UploadManager getInstance() {
        return instance;
    }

    public void addListener(UploadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(UploadListener listener) {
        listeners.remove(listener);
    }

    public List<String> getUploadingFiles() {
        return new ArrayList<>(uploading);
    }

    /** Sends a file again, as the order it was first sent for. */
    public void retry(String filePath) {
        // A path that was never uploaded has no entry and is ignored.
        if (orders.containsKey(filePath)) upload(context, orders.get(filePath), filePath);
    }

    public void upload(Context context, String orderId, String filePath) {
        // Keeping the application context rather than an activity keeps this singleton from
        // holding a screen past its life.
        this.context = context.getApplicationContext();
        orders.put(filePath, orderId);
        // Uploading the same path again adds no duplicate entry, but it does replace the order id
        // stored above.
        if (!uploading.contains(filePath)) uploading.add(filePath);
        File file = new File(filePath);
        RequestBody fileBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.get("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Example: a 20000-byte file read in full 8192-byte chunks reports 40, 81 and then
                // 100. An empty file ends the loop at once and posts no progress.
                long total = file.length(), sent = 0, read;
                try (Source source = Okio.source(file)) {
                    while ((read = source.read(sink.getBuffer(), 8192)) != -1) {
                        // Flushing after each chunk hands it to the connection before progress is
                        // posted, so the percentage follows bytes written, not just bytes read.
                        sink.flush();
                        sent += read;
                        // A zero total maps to 100 so the division never divides by zero.
                        int progress = total == 0 ? 100 : (int) (sent * 100 / total);
                        main.post(() -> {
                            for (UploadListener l : new ArrayList<>(listeners)) l.onUploadProgress(progress, filePath);
                        });
                    }
                }
            }
        };
        // The token header comes from UserManager, and a null order id is sent as an empty form
        // field.
        Request request = new Request.Builder().url(AppConfig.serverUrl + "/upload/file")
                .header("token", UserManager.getToken(context))
                .post(new MultipartBody.Builder().setType(MultipartBody.FORM)
                        .addFormDataPart("orderId", orderId == null ? "" : orderId)
                        .addFormDataPart("file", file.getName(), fileBody).build())
                .build();
        // enqueue runs the call on OkHttp's threads, so both callbacks post to the main handler
        // before reaching listeners or the pending list.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure leaves the path in both the pending list and the order map, so
                // retry can resend it.
                main.post(() -> {
                    for (UploadListener l : new ArrayList<>(listeners)) l.onUploadError(e.getMessage(), filePath);
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // The body is read and parsed on the network thread, before the hand-off to the
                // main thread.
                UploadReply reply = new Gson().fromJson(response.body().string(), UploadReply.class);
                main.post(() -> {
                    // Any reply other than status 200 with a data object counts as an error. A
                    // null reply reports a null message.
                    if (reply == null || reply.status != 200 || reply.data == null) {
                        for (UploadListener l : new ArrayList<>(listeners)) l.onUploadError(reply == null ? null : reply.message, filePath);
                        return;
                    }
                    // Removal happens only here, on the main thread, so getUploadingFiles shows
                    // the path until the server confirms it.
                    uploading.remove(filePath);
                    // The local path is set on the server's data so listeners can tell which file
                    // the key belongs to.
                    reply.data.filePath = filePath;
                    for (UploadListener l : new ArrayList<>(listeners)) l.onUploadSuccess(reply.data);
                });
            }
        });
    }

    /**
     * Shape of the server's JSON: a status code, a message and, on success, the upload result.
     */
    private static class UploadReply {
        int status;
        String message;
        HHUploadResponse data;
    }
}
