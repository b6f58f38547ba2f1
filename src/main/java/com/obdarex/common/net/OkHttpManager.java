/*
 * Wraps OkHttp for asynchronous GET, JSON POST and multipart upload requests that report through
 * ApiCallback. One shared OkHttpClient.Builder is created lazily under a class lock, with
 * interceptors and an IPv4-first DNS. Every request copies that builder into a fresh client that
 * carries its own timeouts. Each public method first checks connectivity through rejectIfOffline,
 * then builds the request, enqueues it and returns the Call, which can be cancelled by its tag.
 * All POST variants end in postRaw, so each of them sends a JSON body.
 */
package com.obdarex.common.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.obdarex.common.util.LogUtil;
import com.obdarex.common.util.NetWorkUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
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

/**
 * 网络请求的包装
 * <p>
 * 1. 设置单例 <p>
 * 2. 设置拦截器 <p>
 * 3. 对外公开的一些方法: get、post、postjson、文件上传 <p>
 */


public class OkHttpManager {

    //json type
    private final static MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    //text type
    private final static MediaType TEXT_TYPE = MediaType.parse("text/plain; charset=utf-8");
    //xml type
    private final static MediaType XML_TYPE = MediaType.parse("text/xml; charset=utf-8");
    //全局 User-Agent
    private static String userAgent;
    //全局单例
    private static OkHttpClient.Builder clientBuilder;

    //Build + 单例 + 线程安全
    private static OkHttpClient.Builder buildClientBuilder() {
        // The lock makes the null check and the whole setup atomic, so concurrent first calls
        // create and configure only one builder. maxRetries, userAgent and debugLogging are read
        // only here, on the first call, so changing them afterwards has no effect on the shared
        // builder.
        synchronized (OkHttpManager.class) {
            if (clientBuilder == null) {
                clientBuilder = new OkHttpClient.Builder();
                // With redirects turned off, 3xx responses reach the callback as they are.
                clientBuilder.followRedirects(false); // 禁止OkHttp自动重定向
                clientBuilder.followSslRedirects(false);// 禁止OkHttp自动ssl重定向
                /**
                 * 失败重试，默认最多重试3次
                 */
                if (maxRetries > 0) {
                    clientBuilder.addInterceptor(new RetryInterceptor(maxRetries));
                }
                if (!TextUtils.isEmpty(userAgent)) {
                    clientBuilder.addInterceptor(new UserAgentInterceptor());
                }
                /**
                 * 调试模式下不做证书和主机名校验
                 */
                if (LogUtil.isDebug()) {
                    clientBuilder.sslSocketFactory(createSslSocketFactory(), new TrustAllCerts());
                    clientBuilder.hostnameVerifier(new TrustAllHostnameVerifier());
                }

                // IPv4 地址优先
                clientBuilder.dns(new Dns() {
                    @Override
                    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
                        try {
                            List<InetAddress> addresses = new ArrayList<>();
                            // Each IPv4 address is inserted at index 0 and every other address is
                            // appended. Resolved [A4, B6, C4] therefore becomes [C4, A4, B6]: all
                            // IPv4 addresses first, in reverse order of resolution, then the rest
                            // in their original order.
                            for (InetAddress address : InetAddress.getAllByName(hostname))
                                if (address instanceof Inet4Address) {
                                    addresses.add(0, address);
                                    LogUtil.debug("ipv4 dns:" + address);
                                } else {
                                    addresses.add(address);
                                    LogUtil.debug("ipv6? dns:" + address);
                                }
                            return addresses;
                        } catch (NullPointerException e) {
                            UnknownHostException unknownHostException =
                                    new UnknownHostException("Broken system behavior");
                            unknownHostException.initCause(e);
                            throw unknownHostException;
                        }
                    }
                });

                // Interceptors run in the order they are added. RetryInterceptor is therefore
                // outermost, and each resend passes again through the header and logging
                // interceptors added after it.
                clientBuilder.addInterceptor(new CommonHeaderInterceptor());
                // BODY level logs full request and response bodies. Because it is added last, it
                // sees the headers set by the interceptors before it.
                if (debugLogging) {
                    clientBuilder.addInterceptor(new HttpLoggingInterceptor()
                            .setLevel(HttpLoggingInterceptor.Level.BODY));
                }
            }

        }
        return clientBuilder;
    }


    /**
     * 是否打印okhttp日志，默认关
     */
    public static boolean debugLogging = false;

    /* 获取 Builder，尚未创建时先创建；each call gets its own copy, so the timeouts it sets are its own */
    private static OkHttpClient.Builder getClientBuilder() {
        // A new OkHttpClient is built for every request, and the shared builder never receives
        // per-request timeouts.
        return buildClientBuilder().build().newBuilder();
    }

    /**
     * 连接超时时间（单位：秒）
     */
    private static int connectTimeout = 30;
    /**
     * 读取超时时间（单位：秒）
     */
    private static int readTimeout = 30;
    /**
     * 写超时时间（单位：秒）
     */
    private static int writeTimeout = 30;
    /**
     * 上传 读超时和连接超时时间 默认 5分钟
     */
    private static int uploadReadTimeout = 600/2;
    /**
     * 上传 写超时时间 默认 5分钟
     */
    private static int uploadWriteTimeout = 600/2;

    /**
     * 最大重试次数
     */
    private static int maxRetries = 3;

    /**
     * 异步GET请求
     *
     * @param url      请求地址
     * @param header   请求头map
     * @param params   请求参数map
     * @param callback 异步回调接口
     * @return Call对象
     */
    public static Call getAsync(String url, Map<String, Object> header, Map<String, Object> params,
                                final ApiCallback callback) {
        // Same as getAsyncWithTag with no tag.
        return getAsyncWithTag(url, header, params, null, callback);
    }

    /**
     * 异步GET请求
     *
     * @param url      请求地址
     * @param header   请求头map
     * @param params   请求参数map
     * @param tag      tag,可用于取消网络请求
     * @param callback 异步回调接口
     * @return Call对象
     */
    public static Call getAsyncWithTag(String url, Map<String, Object> header, Map<String, Object> params, Object tag,
                                       ApiCallback callback) {
        // When there is no network, the callback receives error 100000 and null is returned, so
        // callers must handle a null Call.
        if (rejectIfOffline(callback))
            return null;
        // buildQueryString ends every pair with '&'. Params {a=1, b="x y"} give url?a=1&b=x+y&,
        // with the pairs in the map's iteration order, and null or empty params leave a bare
        // trailing '?'.
        String getUrl = String.format("%s?%s", url, buildQueryString(params));
        LogUtil.info("url", getUrl);
        Request.Builder builder = new Request.Builder().url(getUrl);
        if (tag != null)
            builder = builder.tag(tag);

        if (header != null && !header.isEmpty()) {
            for (String key : header.keySet()) {

                // Null or empty header names are skipped. Values pass through String.valueOf, so a
                // null value is sent as the text null.
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                builder.addHeader(key, String.valueOf(header.get(key)));
            }
        }

        Request request = builder.build();
        // GET uses the 30-second defaults. retryOnConnectionFailure lets OkHttp retry
        // connection-level failures, which is separate from the status-based RetryInterceptor.
        OkHttpClient client = getClientBuilder().readTimeout(readTimeout, TimeUnit.SECONDS)
                .writeTimeout(writeTimeout, TimeUnit.SECONDS)
                .connectTimeout(connectTimeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true).build();

        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    /**
     * 异步POST请求
     *
     * @param url      请求地址
     * @param params   请求参数map
     * @param callback 异步回调接口
     * @return Call对象
     */
    public static Call postAsync(String url, Map<String, Object> params, ApiCallback callback) {
        // Although it takes a plain params map, this sends the map as a JSON body through
        // postJsonWithTimeout, and timeout 0 selects the default timeouts.
        return postWithTimeout(0, url, params, null, callback);
    }

    public static Call postJsonAsync(String url, Map<String, Object> header, Map<String, Object> params, ApiCallback callback) {
        // Timeout 0 keeps the default read and write timeouts, and no tag is set.
        return postJsonWithTimeout(0, url, header, params, null, callback);
    }

    public static Call postBodyAsync(String url, Map<String, Object> header, String body, ApiCallback callback) {
        // The body string is sent unchanged as JSON; a null or empty body becomes {}.
        return postRaw(0, url, header, body, null, callback);
    }

    /**
     * 异步POST请求
     *
     * @param timeout  请求超时时间
     * @param url      请求地址
     * @param params   请求参数map
     * @param tag      tag,可用于取消网络请求
     * @param callback 异步回调接口
     * @return Call对象
     */
    public static Call postWithTimeout(int timeout, String url, Map<String, Object> params, Object tag,
                                       ApiCallback callback) {
        // Passes no headers, so only the interceptor-added headers are sent.
        return postJsonWithTimeout(timeout, url, null, params, tag, callback);
    }

    /**
     * json POST请求
     *
     * @param timeout  请求超时时间
     * @param url      请求地址
     * @param params   请求参数map
     * @param header   请求头参数map
     * @param tag      tag,可用于取消网络请求
     * @param callback 异步回调接口
     * @return Call对象
     */
    public static Call postJsonWithTimeout(int timeout, String url, Map<String, Object> header, Map<String, Object> params, Object tag,
                                           ApiCallback callback) {
        // Params are serialised to JSON text first, then sent through postRaw.
        return postRaw(timeout, url, header, buildJson(params), tag, callback);
    }

    /**
     * 原始POST请求
     *
     * @param timeout  请求超时时间
     * @param url      请求地址
     * @param header   请求头参数map
     * @param raw      原生数据 String
     * @param tag      tag,可用于取消网络请求
     * @param callback 异步回调接口
     * @return Call对象
     */
    public static Call postRaw(int timeout, String url, Map<String, Object> header, String raw, Object tag, ApiCallback callback) {
        // When there is no network, the callback receives error 100000 and null is returned.
        if (rejectIfOffline(callback))
            return null;
        Request.Builder builder = new Request.Builder().url(url);
        if (tag != null)
            builder = builder.tag(tag);
        if (header != null && !header.isEmpty()) {
            for (String key : header.keySet()) {

                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                builder.addHeader(key, String.valueOf(header.get(key)));
            }
        }

        // A null or empty raw string is sent as {}, and the body is always labelled
        // application/json whatever raw contains.
        RequestBody body = RequestBody.create(TextUtils.isEmpty(raw) ? "{}" : raw, JSON_TYPE);

        Request request = builder.post(body).build();
        // A nonzero timeout, in seconds, replaces both the read and write timeouts: 10 gives 10 s
        // for each. Connect stays at 30 s, and 0 keeps the 30-second defaults.
        OkHttpClient client = getClientBuilder().readTimeout(timeout == 0 ? readTimeout : timeout, TimeUnit.SECONDS) //
                .writeTimeout(timeout == 0 ? writeTimeout : timeout, TimeUnit.SECONDS) //
                .connectTimeout(connectTimeout, TimeUnit.SECONDS) //
                .retryOnConnectionFailure(true).build();
        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }


    /**
     * Gson writes each map value by its own runtime type, so numbers stay JSON numbers, and null
     * params give an empty object.
     */
    private static String buildJson(Map<String, Object> params) {
        if (params == null) {
            return "{}";
        }
        return new Gson().toJson(params);
    }

    /**
     * 异步上传文件string key
     *
     * @param url       请求地址
     * @param fileParam 文件参数名（Content-Disposition）
     * @param filePath  文件路径
     * @param callback  异步回调接口
     * @return Call对象
     */
    public static Call uploadFile(String url, String fileParam, String filePath, ApiCallback callback) {
        // Sends the file with no extra headers and no form fields.
        return uploadFileWithParams(url, null, null, fileParam, filePath, callback);
    }


    /**
     * 异步上传文件带参数
     *
     * @param url       请求地址
     * @param header    请求头参数map
     * @param params    请求参数map
     * @param fileParam 文件参数名（Content-Disposition）
     * @param filePath  文件路径
     * @param callback  异步回调接口
     * @return Call对象
     */
    public static Call uploadFileWithParams(String url, Map<String, Object> header, Map<String, Object> params, String fileParam,
                                            String filePath, ApiCallback callback) {

        // The offline check runs before any file checks, so no network is reported as 100000 even
        // when the file is also missing.
        if (rejectIfOffline(callback))
            return null;
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        // Form fields are added before the file part, and null values are sent as empty strings.
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        if (!params.isEmpty()) {
            for (String key : params.keySet()) {
                String value = params.get(key) == null ? "" : String.valueOf(params.get(key));
                builder.addFormDataPart(key, value);
            }
        }
        // A missing part name or path, or a path with no file behind it, is reported as error
        // 100003 and null is returned. The callback is called directly here, so it must not be
        // null.
        if (TextUtils.isEmpty(fileParam) || TextUtils.isEmpty(filePath)) {
            LogUtil.info("上传的文件【" + filePath + "】不存在");
            callback.onError("上传的文件【" + filePath + "】不存在", 100003);
            return null;
        }

        File file = new File(filePath);
        if (!file.exists()) {
            LogUtil.info("上传的文件【" + filePath + "】不存在");
            callback.onError("上传的文件【" + filePath + "】不存在", 100003);
            return null;
        } else {
            // The part's filename is the full path as given. Its media type comes from getMimeType
            // on the absolute path.
            builder.addFormDataPart(fileParam, filePath, RequestBody.create(file, MediaType.parse(getMimeType(file.getAbsolutePath()))));
        }

        // 异步更新进度
        ProgressRequestBody progressBody =
                new ProgressRequestBody(builder.build(), fileParam, filePath, (callback instanceof ProgressCallback)
                        ? (ProgressCallback) callback : OkHttpManager::logProgress);
        // progressBody, built just above, wraps the multipart body. Write progress goes to the
        // callback when it is a ProgressCallback, and otherwise to logProgress, whose parameters
        // match that listener.
        LogUtil.verbose("OkHttp", "uploadUrl: " + url);
        Request.Builder requestBuilder = new Request.Builder();

        if (header != null && !header.isEmpty()) {
            for (String key : header.keySet()) {

                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                requestBuilder.addHeader(key, String.valueOf(header.get(key)));
            }
        }
        Request request = requestBuilder.url(url).post(progressBody).build();

        // Uploads use 300 seconds (600/2) for read, write and connect instead of the 30-second
        // defaults.
        OkHttpClient client = getClientBuilder().readTimeout(uploadReadTimeout, TimeUnit.SECONDS)
                .writeTimeout(uploadWriteTimeout, TimeUnit.SECONDS)
                .connectTimeout(uploadReadTimeout, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true).build();

        Call call = client.newCall(request);
        call.enqueue(callback);
        return call;
    }

    /**
     * Fallback progress listener that logs bytesWritten/contentLength, for example 2048/8192 a
     * quarter of the way through an 8 KB file. fileKey is not used.
     */
    private static void logProgress(long contentLength, long bytesWritten, String fileKey, String filePath) {
        LogUtil.debug(filePath + " >> progress: " + bytesWritten + "/" + contentLength);
    }

    /**
     * 获取文件MimeType，未知时为 application/octet-stream
     */
    private static String getMimeType(String filePath) {
        // The type is looked up by the file name in the platform's file name map. A name it does
        // not know returns null and falls through to the default below.
        String contentTypeFor = URLConnection.getFileNameMap().getContentTypeFor(filePath);

        if (TextUtils.isEmpty(contentTypeFor)) {
            return "application/octet-stream";
        }
        return contentTypeFor;
    }

    /**
     * Returns true when there is no network. Only ApiCallback and XmlCallback are notified; any
     * other Callback type is still rejected, but without a notification. The debug branch only
     * logs the network state.
     */
    private static boolean rejectIfOffline(Callback callback) {
        if (LogUtil.isDebug()) {
            LogUtil.debug("是否有网：" + NetWorkUtil.INSTANCE.isNetworkAvailable() + " netType:"
                    + NetWorkUtil.INSTANCE.getNetworkType());
        }
        if (!NetWorkUtil.INSTANCE.isNetworkAvailable()) {
            if (callback instanceof ApiCallback)
                ((ApiCallback) callback).onError("没有网络", 100000);
            else if (callback instanceof XmlCallback)
                ((XmlCallback) callback).onError("xml没有网络", 100000);
            return true;
        }
        return false;
    }


    /**
     * Pairs with a null or empty key are skipped, and null values become empty strings. Key and
     * value are both URL-encoded as UTF-8, so a space becomes +. Every pair ends with '&', so a
     * non-empty result keeps a trailing '&', and null or empty params give an empty string.
     */
    public static String buildQueryString(Map<String, Object> params) {
        if (params == null) {
            params = new HashMap<String, Object>();
        }
        StringBuilder sb = new StringBuilder();
        try {

            for (Map.Entry<String, Object> item : params.entrySet()) {

                if (TextUtils.isEmpty(item.getKey())) {
                    continue;
                }

                sb.append(URLEncoder.encode(item.getKey(), "UTF-8"));
                sb.append('=');

                String value = item.getValue() == null ? "" : String.valueOf(item.getValue());
                sb.append(URLEncoder.encode(value, "UTF-8"));
                sb.append('&');

            }

            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every Java platform, so this wraps a checked exception
            // that is not expected to occur.
            throw new RuntimeException("Encoding not supported: UTF-8", e);
        }

    }

    private static SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory socketFactory = null;
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[]{new TrustAllCerts()}, new SecureRandom());
            socketFactory = sslContext.getSocketFactory();
        } catch (KeyManagementException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return socketFactory;
    }

    private static class TrustAllCerts implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[]{};
        }
    }

    private static class TrustAllHostnameVerifier implements HostnameVerifier {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }

    }

    /**
     * 重连拦截器
     **/
    private static class RetryInterceptor implements Interceptor {

        /**
         * Fixed for each interceptor instance. The attempt count is a local variable in intercept,
         * so concurrent requests do not share it.
         */
        private final int maxRetries;

        public RetryInterceptor(int maxRetries) {
            this.maxRetries = maxRetries;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {

            Request request = chain.request();
            Response response;
            // 每个请求单独计数
            int retryCount = 0;

            // The first attempt is always made. An IOException from proceed propagates without a
            // retry from this interceptor.
            response = chain.proceed(request);
            LogUtil.debug(retryCount + " > retry response code:" + response.code() + " >> " + request.url().toString());
            // A server error to a request other than a post is sent again
            while (response.code() >= 500 && !"POST".equals(request.method()) && retryCount < maxRetries) {
                retryCount++;
                // The previous response is closed before resending so its body and connection are
                // released. Only the last response is returned open; with maxRetries 3 that is at
                // most the fourth attempt.
                response.close();
                response = chain.proceed(request);
            }
            return response;
        }
    }

    private static class UserAgentInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            // header replaces any User-Agent already on the request rather than adding a second
            // one.
            return chain.proceed(chain.request().newBuilder().header("User-Agent", userAgent).build());
        }
    }

    static String errorCodeKey = "error_code";


}
