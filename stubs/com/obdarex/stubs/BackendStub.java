/*
 * Stand-in for the app server behind CameraApi.baseUrl (https://api.service.example): the endpoints
 * of the SMS login path (sendsms, jyCameraLogin, getSign, user/update, uploadFile, bindDeviceList)
 * and of calls (videoNotConnect, endMeeting), with in-memory accounts that start empty. A new account gets a masked-mobile
 * name and a default avatar, and its profile goes to the IM stand-in, as the real server imports it. Listens on 127.0.0.1, ephemeral port.
 * Use: BackendStub stub = new BackendStub(); CameraApi.setBaseUrl(stub.baseUrl());
 * stub.smsCode(mobile) gives the code last issued; bind(a, b) binds two accounts; notConnected()
 * and endedMeetings() read back the unanswered-call notices and the meetings ended.
 * With setSdkServer(sdk), the video-doctor family (hhFamily/sign, realStatus, realName,
 * medicRecords) signs users into the SDK's server stand-in and reads their records from it.
 */
package com.obdarex.stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.imsdk.v2.V2TIMManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import java.util.UUID;

public class BackendStub {
    private static class Account {
        int uid, userCode;
        String mobile, deviceId = "", name = "", avatar = "";
        boolean used;
        int realStatus;
        String hhUserToken;
        List<Account> bound = new ArrayList<>();
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Account> byMobile = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final List<byte[]> files = new ArrayList<>();
    private final List<Map<String, Object>> notConnected = new ArrayList<>();
    private final List<Integer> endedMeetings = new ArrayList<>();
    private SdkServerStub sdk;

    public BackendStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        BufferedImage avatar = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(avatar, "png", png);
        files.add(png.toByteArray()); // files/0: the default avatar of a new account
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public synchronized String smsCode(String mobile) {
        return codes.get(mobile);
    }

    /** Binds two signed-up accounts to each other (no bind endpoint is on the login path). */
    public synchronized void bind(String mobile, String otherMobile) {
        byMobile.get(mobile).bound.add(byMobile.get(otherMobile));
        byMobile.get(otherMobile).bound.add(byMobile.get(mobile));
    }

    public synchronized List<Map<String, Object>> notConnected() {
        return new ArrayList<>(notConnected);
    }

    public synchronized List<Integer> endedMeetings() {
        return new ArrayList<>(endedMeetings);
    }

    /** The video doctor's server, which this one signs its users into. */
    public synchronized void setSdkServer(SdkServerStub sdk) {
        this.sdk = sdk;
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.startsWith("/files/")) {
            byte[] file = files.get(Integer.parseInt(path.substring(7)));
            ex.sendResponseHeaders(200, file.length);
            ex.getResponseBody().write(file);
            ex.close();
            return;
        }
        if (path.equals("/user/M10/sendsms")) {
            codes.put(q.get("mobile"), String.format("%04d", random.nextInt(10000)));
            reply(ex, 0, "发送成功", null);
            return;
        }
        if (path.equals("/user/M10/jyCameraLogin/login")) {
            String mobile = q.get("mobile");
            if (q.get("smscode") == null || !q.get("smscode").equals(codes.get(mobile))) {
                reply(ex, 1001, "验证码错误", null);
                return;
            }
            codes.remove(mobile);
            Account a = byMobile.get(mobile);
            if (a == null) {
                a = new Account();
                a.uid = 10001 + byMobile.size();
                a.userCode = 10000000 + random.nextInt(90000000);
                a.mobile = mobile;
                a.name = mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
                a.avatar = baseUrl() + "/files/0";
                byMobile.put(mobile, a);
                V2TIMManager.setUserProfile(String.valueOf(a.uid), a.name, a.avatar);
            }
            a.deviceId = String.valueOf(ex.getRequestHeaders().getFirst("deviceId"));
            String token = UUID.randomUUID().toString();
            byToken.put(token, a);
            reply(ex, 0, "登录成功", map("uid", a.uid, "new", !a.used, "token", token,
                    "imToken", UUID.randomUUID().toString(), "refreshToken", UUID.randomUUID().toString(),
                    "accessExpiresIn", 7200, "refreshExpiresIn", 2592000, "imTokenExpiresIn", 7200, "info", info(a)));
            a.used = true;
            return;
        }
        Account a = byToken.get(ex.getRequestHeaders().getFirst("token"));
        if (a == null) {
            reply(ex, 401, "未登录", null);
        } else if (path.equals("/h5/club/user/getSign")) {
            reply(ex, 0, "", map("sign", UUID.randomUUID().toString(), "imUserId", a.uid));
        } else if (path.equals("/user/update")) {
            if (q.containsKey("name")) a.name = q.get("name");
            if (q.containsKey("avatar")) a.avatar = q.get("avatar");
            V2TIMManager.setUserProfile(String.valueOf(a.uid), a.name, a.avatar);
            reply(ex, 0, "修改成功", info(a));
        } else if (path.equals("/h5/V10/uploadFile")) {
            files.add(filePart(body, ex.getRequestHeaders().getFirst("Content-Type")));
            reply(ex, 0, "", baseUrl() + "/files/" + (files.size() - 1));
        } else if (sdk == null && path.matches("/h5/V10/hhFamily/(sign|realStatus|realName|medicRecords)")) {
            reply(ex, 500, "视频医生未接入", null);
        } else if (path.equals("/h5/V10/hhFamily/sign")) {
            if (a.hhUserToken == null) a.hhUserToken = UUID.randomUUID().toString();
            sdk.addUser(a.hhUserToken, a.mobile);
            reply(ex, 0, "", map("pid", "obdarex-camera", "userToken", a.hhUserToken));
        } else if (path.equals("/h5/V10/hhFamily/realStatus")) {
            reply(ex, 0, "", map("realStatus", a.realStatus));
        } else if (path.equals("/h5/V10/hhFamily/realName")) {
            if (q.get("name") == null || q.get("name").isEmpty() || q.get("idCard") == null || q.get("idCard").length() != 18) {
                reply(ex, 1002, "实名信息有误", null);
            } else {
                a.realStatus = 1;
                reply(ex, 0, "认证成功", null);
            }
        } else if (path.equals("/h5/V10/hhFamily/medicRecords")) {
            reply(ex, 0, "", sdk.records(q.get("key")));
        } else if (path.equals("/h5/V10/bindDeviceList")) {
            List<Object> list = new ArrayList<>();
            for (Account b : a.bound) {
                list.add(map("uid", a.uid, "deviceId", b.deviceId, "friendId", b.uid,
                        "friendNick", b.name, "friendAvatar", b.avatar, "onlineState", 0));
            }
            reply(ex, 0, "", list);
        } else if (path.equals("/h5/club/v2/videoNotConnect")) {
            Map<String, Object> notice = json(body);
            notice.put("from", a.uid);
            notConnected.add(notice);
            reply(ex, 0, "", null);
        } else if (path.equals("/h5/club/v2/endMeeting")) {
            endedMeetings.add(((Number) json(body).get("meetingId")).intValue());
            reply(ex, 0, "", null);
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        }
    }

    private static Map<String, Object> info(Account a) {
        return map("uid", a.uid, "name", a.name, "avatar", a.avatar, "mobile", a.mobile, "userCode", a.userCode);
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String p : raw == null ? new String[0] : raw.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) q.put(p.substring(0, i), URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> json(byte[] body) {
        return new Gson().fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
    }

    /** The content of the multipart part named "file". */
    private static byte[] filePart(byte[] body, String contentType) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        int part = text.indexOf("name=\"file\"");
        int start = text.indexOf("\r\n\r\n", part) + 4;
        return Arrays.copyOfRange(body, start, text.indexOf("\r\n" + boundary, start));
    }

    private static void reply(HttpExchange ex, int c, String m, Object d) throws IOException {
        byte[] json = new Gson().toJson(map("c", c, "m", m, "d", d)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, json.length);
        ex.getResponseBody().write(json);
        ex.close();
    }
}
