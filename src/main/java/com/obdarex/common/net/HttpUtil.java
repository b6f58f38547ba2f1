/*
 * Wraps OkHttp to send asynchronous GET requests, JSON or string POST requests and multipart file
 * uploads, reporting results through a ResponseCallback. One OkHttpClient.Builder is created
 * lazily under the class lock with retry, user-agent, IPv4-first DNS and optional logging, and
 * each request copies it and sets its own timeouts before enqueuing. Every public request method
 * first checks connectivity through rejectIfOffline, which reports an error code to the callback
 * and makes the method return null instead of a Call. The static settings debugEnabled and
 * retryCount, and whether userAgent is empty, are read only when the shared builder is first
 * created, so they must be set before the first request.
 */
package com.obdarex.common.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.obdarex.common.util.DeviceUtils;
import com.obdarex.common.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class HttpUtil {

    /**
     * jsonType is the content type of every string or JSON POST body built here, even when the
     * caller passes a non-JSON string to postString.
     */
    private static final MediaType jsonType = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType textType = MediaType.parse("text/plain; charset=utf-8");
    private static final MediaType xmlType = MediaType.parse("text/xml; charset=utf-8");

    /**
     * Checked only once, when the shared builder is first created, so setting it after the first
     * request has no effect.
     */
    public static boolean debugEnabled = false; // 是否允许打印okhttp的请求log

    //用户代理设置
    private static String userAgent;

    /**
     * All timeouts are in seconds; the first three apply to GET and to POST when no timeout is
     * given, and the upload pair apply to uploadFile, where uploadTimeout covers both connect and
     * write.
     */
    private static int writeTimeout = 30;
    private static int connectTimeout = 30;
    private static int readTimeout = 30;
    private static int uploadTimeout = 5 * 60;
    private static int uploadReadTimeout = 5 * 60;

    /**
     * This counts resends, not attempts: 3 allows up to 4 sends of one request, and 0 or less
     * leaves the retry interceptor out of the client entirely.
     */
    private static int retryCount = 3;
    //失败重连接的拦截器
    private static class RetryInterceptor implements Interceptor {

        //最大重试次数
        private final int maxRetries;

        RetryInterceptor(int maxRetries) {
            this.maxRetries = maxRetries;

        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            // 每个请求单独计数重试次数
            int attemptCount = 0;
            Request request = chain.request();
            // The first send happens before the loop, so attemptCount stays 0 for it; with
            // maxRetries 3 and a GET that gets 503 every time, the request is sent four times and
            // the fourth 503 response is returned. An IOException from proceed is not caught here
            // and ends the retries.
            Response response = chain.proceed(request);
            Logger.debugLog(attemptCount + " > retry response code:" + response.code() + " >> "
                    + request.url().toString());
            // Only a server error to a request other than a post is sent again.
            while (response.code() >= 500 && !"POST".equals(request.method()) && attemptCount < maxRetries) {
                attemptCount++;

                //这里一定是要关闭前一个Response,才能获取新的Response;
                response.close();
                response = chain.proceed(request);
            }
            return response;
        }
    }

    //设置用户代理
    private static class UserAgentInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            // The header replaces any User-Agent already on the request, and userAgent is read
            // again on each request rather than captured when the interceptor is added.
            Request oldReq = chain.request();
            Request req = oldReq.newBuilder().header("User-Agent", userAgent).build();
            return chain.proceed(req);
        }
    }

    /**
     * Shared by every request; it is never used directly to make calls, only built and copied by
     * getClient so per-call timeouts don't leak into it.
     */
    private static OkHttpClient.Builder clientBuilder;

    private static OkHttpClient.Builder buildClient() {
        // The whole check-and-create runs under the class lock so two threads making their first
        // request at once can't create two builders or add interceptors twice.
        synchronized (HttpUtil.class) {
            if (clientBuilder == null) {
                clientBuilder = new OkHttpClient.Builder();
                // Redirects are turned off, so a 3xx response reaches the callback as is instead
                // of being followed.
                clientBuilder.followRedirects(false);
                clientBuilder.followSslRedirects(false);
                // Application interceptors run in the order added, so the retry interceptor sits
                // outside the user-agent and logging ones and each resend passes through both
                // again.
                if (retryCount > 0) {
                    clientBuilder.addInterceptor(new RetryInterceptor(retryCount));
                }
                if (!TextUtils.isEmpty(userAgent)) {
                    clientBuilder.addInterceptor(new UserAgentInterceptor());
                }
                // The resolver's addresses are reordered so IPv4 ones come first; because each
                // IPv4 address is inserted at index 0, they end up in reverse order, e.g. [v4a,
                // v6x, v4b] becomes [v4b, v4a, v6x].
                clientBuilder.dns(new Dns() {
                    @Override
                    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                        try {
                            List<InetAddress> addressList = new ArrayList<>();
                            InetAddress[] array = InetAddress.getAllByName(hostname);//返回给定主机名的IP地址数组。
                            for (InetAddress address : array) {
                                if (address instanceof Inet4Address) {
                                    //如果是IPV4，将其保存在列表的首内容。
                                    addressList.add(0, address);//在此列表中的指定位置插入指定的元素。
                                    Logger.debugLog("ipv4 dns:" + address);//输出IPV4域名解析情况
                                } else {
                                    //如果是IPV6，将其放在列表的后面。
                                    addressList.add(address);
                                    Logger.debugLog("ipv6? dns:" + address);//输出IPV6域名解析情况
                                }
                            }
                            return addressList;//返回解析列表
                        } catch (NullPointerException e) {
                            // A NullPointerException from the system lookup is turned into an
                            // UnknownHostException so OkHttp handles it as an ordinary failed
                            // lookup.
                            UnknownHostException unknownHostException = new UnknownHostException("Broken system behavior");
                            unknownHostException.initCause(e);
                            throw unknownHostException;
                        }
                    }
                });
                if (debugEnabled) {
                    // Added last, so it logs each request after the User-Agent header is set, and
                    // at level BODY it prints full request and response bodies.
                    HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
                    clientBuilder.addInterceptor(loggingInterceptor);
                }
            }
        }
        return clientBuilder;
    }

    /**
     * Each call gets its own copy of the shared builder, built under the lock, so the timeouts it
     * sets are its own.
     */
    private static OkHttpClient.Builder getClient() {
        return buildClient().build().newBuilder();
    }

    private static class TrustAllManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
            // always trusted.
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) { }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    private static class TrustAllHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    }

    public static Call get(String url, Map<String, Object> headers, Map<String, Object> queryParams,
                           ResponseCallback callback) {
        return getWithTag(url, headers, queryParams, null, callback);
    }

    public static Call getWithTag(String url, Map<String, Object> headers, Map<String, Object> queryParams,
                                  Object tag, ResponseCallback callback) {
        // Callers must handle a null Call, which means the request was never sent and the callback
        // already received the offline error.
        if(rejectIfOffline(callback)) {
            return null;
        }

        // The query string always ends in '&', so the result looks like "url?a=1&".
        url = url + "?" + buildQueryString(queryParams);
        Logger.logError("url", url);
        Request.Builder reqBuilder = new Request.Builder().url(url);
        if (tag != null) {
            reqBuilder.tag(tag);
        }

        // Each non-empty header key is added with its value converted by String.valueOf, so a null
        // value becomes "null".
        if (headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                reqBuilder.addHeader(key, String.valueOf(headers.get(key)));
            }
        }

        Request req = reqBuilder.build();
        // All three timeouts are in seconds and are set on this call's copy of the shared builder.
        Call reqCall = getClient()
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()//复制出一个新的okHttpClient
                .newCall(req);

        // The request runs on OkHttp's dispatcher threads, so the callback is invoked off the
        // calling thread; the returned Call can be used to cancel it.
        reqCall.enqueue(callback);
        return reqCall;
    }

    public static Call postJson(String url, Map<String, Object> bodyParams,
                                    ResponseCallback callback) {
        // A timeout of 0 means the default connect and read timeouts are used.
        return postJsonWithTimeout(0, url, bodyParams, null, callback);
    }
    public static Call postJsonBody(String url, Map<String, Object> headers, Map<String, Object> body,
                                    ResponseCallback callback) {
        return postJsonBodyWithTimeout(0, url, headers, body, null, callback);
    }

    public static Call postString(String url, Map<String, Object> headers, String body,
                                    ResponseCallback callback) {
        return postStringWithTimeout(0, url, headers, body, null, callback);
    }

    public static Call postJsonWithTimeout(int timeout, String url, Map<String, Object> bodyParams, Object tag, ResponseCallback callback) {
        return postJsonBodyWithTimeout(timeout, url, null, bodyParams, tag, callback);
    }

    public static Call postJsonBodyWithTimeout(int timeout, String url, Map<String, Object> headers, Map<String, Object> body, Object tag, ResponseCallback callback) {
        // A null body map is sent as "{}" rather than as the JSON text "null".
        return postStringWithTimeout(timeout, url, headers, toJsonString(body), tag, callback);
    }

    /**
     * A non-zero timeout replaces only the connect and read timeouts; for example timeout 10 gives
     * connect 10s and read 10s while write stays at writeTimeout, 30s.
     */
    public static Call postStringWithTimeout(int timeout, String url, Map<String, Object> headers, String jsonBody,
                                            Object tag, ResponseCallback callback) {
        if(rejectIfOffline(callback)) {
            return null;
        }
        Request.Builder builder = new Request.Builder().url(url);
        if (tag != null) {
            builder.tag(tag);
        }
        if(headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                builder.addHeader(key, String.valueOf(headers.get(key)));
            }
        }
        // A null or empty body is sent as "{}", so every POST here carries a JSON object body.
        if(TextUtils.isEmpty(jsonBody)) {
            jsonBody = "{}";
        }
        builder.post(RequestBody.create(jsonBody, jsonType));

        Request req = builder.build();
        Call reqCall = getClient()
                .connectTimeout( (timeout == 0) ? connectTimeout : timeout, TimeUnit.SECONDS)
                .readTimeout( (timeout == 0) ? readTimeout : timeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()
                .newCall(req);
        reqCall.enqueue(callback);
        return reqCall;
    }

    private static String toJsonString(Map<String, Object> params) {
        if (params == null) {
            return "{}";
        }
        // A new Gson is created on each call with default settings, so map keys and values use
        // Gson's default serialization.
        return new Gson().toJson(params);
    }

    public static Call uploadFile(String uploadUrl, String fileKey, String localPath,
                                    ResponseCallback callback) {
        return uploadFile(uploadUrl, null, null, fileKey, localPath, callback);
    }

    /**
     * The offline check runs before anything else, and the file check happens after the form
     * fields are added, so a missing key, path or file reports code 100003 and returns null
     * without sending.
     */
    public static Call uploadFile(String uploadUrl, Map<String, Object> headers, Map<String, Object> bodyParams, String fileKey, String localPath,
                                    ResponseCallback callback) {
        if(rejectIfOffline(callback)) {
            return null;
        }
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        if(bodyParams == null) {
            bodyParams = new HashMap<>();
        }
        if (!bodyParams.isEmpty()) {
            for (String key : bodyParams.keySet()) {
                // A null field value is sent as an empty string rather than being skipped.
                String val = (bodyParams.get(key) == null) ? "" : String.valueOf(bodyParams.get(key));
                builder.addFormDataPart(key, val);
            }
        }
        if(TextUtils.isEmpty(fileKey) || TextUtils.isEmpty(localPath)) {
            Logger.error("上传的文件【" + localPath + "】不存在");
            callback.onError("上传的文件【" + localPath + "】不存在", 100003);
            return null;
        }
        File file = new File(localPath);
        if (!file.exists()) {
            Logger.error("上传的文件【" + localPath + "】不存在");
            callback.onError("上传的文件【" + localPath + "】不存在", 100003);
            return null;
        }
        // The part is named fileKey and its filename is the whole localPath as given, not just the
        // file's name, while its content type is guessed from the absolute path.
        builder.addFormDataPart(fileKey, localPath,
                RequestBody.create(file, MediaType.parse(guessMimeType(file.getAbsolutePath())))
        );
        ProgressListener listener = null;
        // A callback that also implements ProgressListener receives upload progress itself;
        // otherwise progress is only written to the debug log.
        if (callback instanceof ProgressListener) {
            listener = (ProgressListener) callback;
        } else {
            listener = (totalSize, writeSize, key, filePath) -> logProgress(totalSize,
                    writeSize, key, filePath);
        }
        // The whole multipart body, form fields included, is wrapped, not just the file part.
        ProgressRequestBody progressRequestBody = new ProgressRequestBody(builder.build(), fileKey, localPath, listener);

        Logger.logDebug("OkHttp", "uploadUrl: " + uploadUrl);
        Request.Builder requestBuilder = new Request.Builder();
        if(headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                requestBuilder.addHeader(key, String.valueOf(headers.get(key)));
            }
        }
        Request request = requestBuilder.url(uploadUrl)
                .post(progressRequestBody)
                .build();
        Call reqCall = getClient()
                .connectTimeout(uploadTimeout, TimeUnit.SECONDS)
                .readTimeout(uploadReadTimeout, TimeUnit.SECONDS)
                .writeTimeout(uploadTimeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .build()//复制出一个新的okHttpClient
                .newCall(request);
        reqCall.enqueue(callback);
        return reqCall;
    }

    public static Call uploadToUrl(String url, String fileName, String filePath, ResponseCallback callback) {
        // fileName becomes the form field name of the file part, while the filename sent is the
        // full filePath.
        return uploadFile(url, null, null, fileName, filePath, callback);
    }

    private static void logProgress(long totalSize, long writeProgress, String fileKey, String localPath) {
        Logger.debugLog(localPath + " >> progress: " + writeProgress + "/" + totalSize);
    }

    /**
     * Looks up the type by file extension in the JDK's file-name map; a path with no known
     * extension falls back to application/octet-stream.
     */
    private static String guessMimeType(String fileUrl) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = fileNameMap.getContentTypeFor(fileUrl);
        if (TextUtils.isEmpty(contentTypeFor)) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }

    /**
     * Offline errors use code 100000; a ResponseCallback is checked first, and a callback that is
     * neither type gets no report although the method still returns true.
     */
    private static boolean rejectIfOffline(Callback callback) {
        if(Logger.isDebugEnabled()) {
            Logger.debugLog("是否有网：" + DeviceUtils.INSTANCE.isNetworkAvailable() + " netType:" + DeviceUtils.INSTANCE.getNetworkType());
        }
        if (!DeviceUtils.INSTANCE.isNetworkAvailable()) {
            if(callback instanceof ResponseCallback) {
                ((ResponseCallback)callback).onError("没有网络", 100000);
            } else if(callback instanceof ErrorCallback) {
                ((ErrorCallback)callback).onError("xml没有网络", 100000);
            }
            return true;
        }
        return false;
    }
    static String errorCodeKey = "error_code";
    //get query string
    public static String buildQueryString( Map<String, Object> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        StringBuilder result = new StringBuilder();
        try {
            for (Map.Entry<String, Object> p : params
                    .entrySet()) {
                String key = p.getKey();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                String value = (p.getValue() == null) ? "" : String.valueOf(p
                        .getValue());
                result.append(URLEncoder.encode(key, "UTF-8"));
                result.append('=');
                result.append(URLEncoder.encode(value, "UTF-8"));
                result.append('&');
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new RuntimeException("Encoding not supported: UTF-8", e);
        }
        return result.toString();
    }
    private static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory socketFactory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{
                    new TrustAllManager()
            }, new SecureRandom());

            socketFactory = sslContext.getSocketFactory();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return socketFactory;
    }
}
