/*
 * Stand-in for the app server behind CameraApi.baseUrl (https://api.service.example): the endpoints
 * of the SMS login path (sendsms, jyCameraLogin, getSign, user/update, uploadFile, bindDeviceList,
 * each bound device with its token)
 * and of binding devices and their info cards (getUserByUserCode, camera/addContacts,
 * camera/deleteContacts, getInfoCard, editInfoCard) and of the settings tab
 * (jyCameraLogoff/logoff: the account and its bindings go), with in-memory accounts that start empty. A
 * device is an account like any other, with its own deviceId, 6-digit user code and info card. A new account gets a masked-mobile
 * name and a default avatar, and its profile goes to the IM stand-in, as the real server imports it. Listens on 127.0.0.1, ephemeral port.
 * Use: BackendStub stub = new BackendStub(); CameraApi.setBaseUrl(stub.baseUrl());
 * stub.smsCode(mobile) gives the code last issued; bind(a, b) binds two accounts.
 * editInfoCard names the card by the value of its blank key; the remark is the editor's own, the
 * other fields are the device's.
 */
package com.obdarex.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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
        int uid, userCode, cardId;
        String mobile, deviceId = "", name = "", avatar = "", deviceToken = UUID.randomUUID().toString();
        boolean used;
        List<Account> bound = new ArrayList<>();
        Map<Account, String> remarks = new HashMap<>();
        Map<String, JsonElement> card = new LinkedHashMap<>();
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Account> byMobile = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final List<byte[]> files = new ArrayList<>();
    private static final List<String> CARD_FIELDS = Arrays.asList("backgroundImgUrl", "birthday", "bloodType", "anniversaryDay");
    private int lastUid = 10000;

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
                a.uid = ++lastUid;
                a.userCode = 100000 + random.nextInt(900000);
                a.cardId = a.uid - 10000;
                a.deviceId = UUID.randomUUID().toString();
                a.mobile = mobile;
                a.name = mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
                a.avatar = baseUrl() + "/files/0";
                byMobile.put(mobile, a);
                V2TIMManager.setUserProfile(String.valueOf(a.uid), a.name, a.avatar);
            }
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
        } else if (path.equals("/user/M10/jyCameraLogoff/logoff")) {
            byMobile.remove(a.mobile);
            byToken.values().removeIf(t -> t == a);
            for (Account b : a.bound) b.bound.remove(a);
            reply(ex, 0, "注销成功", null);
        } else if (path.equals("/h5/V10/uploadFile")) {
            files.add(filePart(body, ex.getRequestHeaders().getFirst("Content-Type")));
            reply(ex, 0, "", baseUrl() + "/files/" + (files.size() - 1));
        } else if (path.equals("/h5/V10/bindDeviceList")) {
            List<Object> list = new ArrayList<>();
            for (Account b : a.bound) list.add(deviceInfo(a, b));
            reply(ex, 0, "", list);
        } else if (path.equals("/user/userInfo/getUserByUserCode")) {
            Account b = byMobile.values().stream().filter(x -> String.valueOf(x.userCode).equals(q.get("userCode"))).findFirst().orElse(null);
            if (b == null) reply(ex, 1002, "用户不存在", null);
            else reply(ex, 0, "", map("userInfo", info(b)));
        } else if (path.equals("/h5/V10/camera/addContacts")) {
            Account b = byUid(q.get("uId"));
            if (b == null || b == a) {
                reply(ex, 1002, "用户不存在", null);
                return;
            }
            if (!a.bound.contains(b)) bind(a.mobile, b.mobile);
            reply(ex, 0, "添加成功", null);
        } else if (path.equals("/h5/V10/camera/deleteContacts")) {
            Account b = byUid(q.get("deviceUid"));
            a.bound.remove(b);
            if (b != null) b.bound.remove(a);
            reply(ex, 0, "解绑成功", null);
        } else if (path.equals("/h5/V10/getInfoCard")) {
            Account b = byUid(q.get("friendId"));
            if (!a.bound.contains(b)) reply(ex, 1002, "未绑定该设备", null);
            else reply(ex, 0, "", deviceInfo(a, b));
        } else if (path.equals("/h5/V10/editInfoCard")) {
            JsonObject edit = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonElement card = edit.get("");
            Account b = a.bound.stream().filter(x -> card != null && card.isJsonPrimitive() && x.cardId == card.getAsInt()).findFirst().orElse(null);
            if (b == null) {
                reply(ex, 1002, "信息卡不存在", null);
                return;
            }
            if (edit.has("remark")) a.remarks.put(b, edit.get("remark").getAsString());
            for (String field : CARD_FIELDS) if (edit.has(field)) b.card.put(field, edit.get(field));
            reply(ex, 0, "修改成功", deviceInfo(a, b));
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        }
    }

    private Account byUid(String uid) {
        return byMobile.values().stream().filter(x -> String.valueOf(x.uid).equals(uid)).findFirst().orElse(null);
    }

    /** Device b's entry as account a sees it: the binding, a's remark for b and b's info card. */
    private static Map<String, Object> deviceInfo(Account a, Account b) {
        Map<String, Object> m = map("uid", a.uid, "deviceId", b.deviceId, "id", b.cardId, "friendId", b.uid,
                "friendNick", b.name, "friendAvatar", b.avatar, "onlineState", 0, "remark", a.remarks.get(b),
                "token", b.deviceToken);
        m.putAll(b.card);
        return m;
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
