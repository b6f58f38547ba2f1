/*
 * Stand-in for the app server behind CameraApi.baseUrl (https://api.service.example): the endpoints
 * of the SMS login path only (sendsms, jyCameraLogin, getSign, user/update, uploadFile,
 * bindDeviceList), with in-memory accounts that start empty. A new account gets a masked-mobile
 * name and a default avatar, and its profile goes to the IM stand-in, as the real server imports it. Listens on 127.0.0.1, ephemeral port.
 * Use: BackendStub stub = new BackendStub(); CameraApi.setBaseUrl(stub.baseUrl());
 * stub.smsCode(mobile) gives the code last issued; bind(a, b) binds two accounts.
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
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;
import java.util.UUID;

public class BackendStub {
    private static class Account {
        int uid, userCode;
        String mobile, deviceId = "", name = "", avatar = "";
        boolean used;
        List<Account> bound = new ArrayList<>();
    }

    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Account> byMobile = new HashMap<>();
    private final Map<String, Account> byToken = new HashMap<>();
    private final List<byte[]> files = new ArrayList<>();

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
        if (handleFeed(ex, a, path, q, body)) return;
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
        } else if (path.equals("/h5/V10/bindDeviceList")) {
            List<Object> list = new ArrayList<>();
            for (Account b : a.bound) {
                list.add(map("uid", a.uid, "deviceId", b.deviceId, "friendId", b.uid,
                        "friendNick", b.name, "friendAvatar", b.avatar, "onlineState", 0));
            }
            reply(ex, 0, "", list);
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
        }
    }

    // ---- Device feed, reminders, on-demand, search catalogue and share link (issue 6) ----
    // feedList, feedOperate, publishContent, deleteContent, systemNotifyList, setReminder,
    // listenDemand, lookDemand, music/video recommendations and search, getWeChatShareUrl, and the
    // music host's /music/search when CameraApi.musicUrl points here. A device's feed holds what its
    // family published and what the device posted itself; reminders and on-demand orders are kept
    // per device, as the device would receive them.

    private static class Post {
        int id, uid, deviceUid;
        String deviceId, content, nick, avatar;
        long createTime;
        Object video;
        List<Object> imgUrl;
        List<Map<String, Object>> commentList = new ArrayList<>();
        Map<String, Object> praiseVo = map("praiseTypeList", new ArrayList<Integer>(), "praiseCount", 0);
        transient Set<String> praised = new LinkedHashSet<>();
    }

    private final List<Post> posts = new ArrayList<>();
    private final List<Map<String, Object>> notices = new ArrayList<>();
    private final List<Map<String, String>> orders = new ArrayList<>();
    private final List<String[]> songs = new ArrayList<>();
    private final List<String> videos = new ArrayList<>();

    /** The device account of mobile posts to its own feed. */
    public synchronized void devicePost(String mobile, String content) {
        Account d = byMobile.get(mobile);
        addPost(d, d.uid, d.deviceId, content, null, null);
    }

    /** A system notice in the feed of the device account of mobile (skipType 1-5, href for 5). */
    public synchronized void notice(String mobile, int skipType, String content, String href) {
        notices.add(map("id", notices.size() + 1, "skipType", skipType, "content", content,
                "friendId", byMobile.get(mobile).uid, "href", href, "createTime", System.currentTimeMillis()));
    }

    /** The reminders and on-demand orders sent to the device account of mobile, oldest first; "kind" names the call. */
    public synchronized List<Map<String, String>> orders(String mobile) {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> o : orders) {
            if (o.get("uid").equals(String.valueOf(byMobile.get(mobile).uid))) list.add(o);
        }
        return list;
    }

    /** The feed of the device account of mobile, newest first, as the server holds it. */
    public synchronized List<Map<String, Object>> feed(String mobile) {
        Gson gson = new Gson();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Post p : feedOf(byMobile.get(mobile).uid)) list.add(gson.fromJson(gson.toJson(p), Map.class));
        return list;
    }

    public synchronized void addSong(String name, String singer) {
        songs.add(new String[]{name, singer});
    }

    public synchronized void addVideo(String title) {
        videos.add(title);
    }

    private Post addPost(Account by, int deviceUid, String deviceId, String content, Object video, List<Object> imgUrl) {
        Post p = new Post();
        p.id = posts.size() + 1;
        p.uid = by.uid;
        p.nick = by.name;
        p.avatar = by.avatar;
        p.deviceUid = deviceUid;
        p.deviceId = deviceId;
        p.content = content;
        p.video = video;
        p.imgUrl = imgUrl;
        p.createTime = System.currentTimeMillis();
        posts.add(p);
        return p;
    }

    private List<Post> feedOf(int deviceUid) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts) if (p.deviceUid == deviceUid) list.add(0, p);
        return list;
    }

    private Account byUid(int uid) {
        for (Account b : byMobile.values()) if (b.uid == uid) return b;
        return null;
    }

    private static int num(Object o) {
        return o == null ? 0 : o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(o.toString());
    }

    @SuppressWarnings("unchecked")
    private boolean handleFeed(HttpExchange ex, Account a, String path, Map<String, String> q, byte[] body) throws IOException {
        if (path.equals("/music/search")) { // the music host answers unwrapped, without a session
            List<Object> list = new ArrayList<>();
            for (String[] s : songs) {
                if (!s[0].contains(q.getOrDefault("keyword", "")) && !s[1].contains(q.getOrDefault("keyword", ""))) continue;
                list.add(map("contentId", "m" + songs.indexOf(s), "contentType", 2, "contentName", s[0],
                        "pic", List.of(baseUrl() + "/files/0"),
                        "content", map("songExtend", map("singer", List.of(map("name", s[1])), "album", List.of()))));
            }
            byte[] json = new Gson().toJson(map("contentList", list)).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, json.length);
            ex.getResponseBody().write(json);
            ex.close();
            return true;
        }
        if (a == null || !path.startsWith("/h5/V10/")) return false;
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Map<String, Object> json = body.length == 0 || !contentType.contains("json") ? new HashMap<>()
                : new Gson().fromJson(new String(body, StandardCharsets.UTF_8), Map.class);
        switch (path.substring(8)) {
            case "feedList": {
                List<Post> feed = feedOf(num(json.get("deviceUid")));
                int page = Math.max(1, num(json.get("page"))), count = Math.max(1, num(json.get("pageCount")));
                List<Post> result = feed.subList(Math.min(feed.size(), (page - 1) * count), Math.min(feed.size(), page * count));
                reply(ex, 0, "", map("totalCount", feed.size(), "currentPage", page, "result", result));
                return true;
            }
            case "publishContent": {
                Object video = json.get("video");
                addPost(a, num(json.get("deviceUid")), (String) json.get("deviceId"), (String) json.get("content"),
                        video, (List<Object>) json.get("imgUrl"));
                reply(ex, 0, "发布成功", map());
                return true;
            }
            case "feedOperate": {
                Post p = null;
                for (Post x : posts) if (x.id == num(json.get("feedId"))) p = x;
                if (p == null) {
                    reply(ex, 404, "动态不存在", null);
                    return true;
                }
                int type = num(json.get("operateType"));
                if (type == 2) {
                    Account to = byUid(num(json.get("toId")));
                    p.commentList.add(map("feedId", p.id, "content", json.get("content"), "voiceUrl", json.get("voiceUrl"),
                            "voiceTime", num(json.get("voiceTime")), "createTime", System.currentTimeMillis(),
                            "operateId", a.uid, "operateNick", a.name, "operateAvatar", a.avatar,
                            "toId", to == null ? 0 : to.uid, "toNick", to == null ? null : to.name));
                } else {
                    p.praised.add(a.uid + ":" + type);
                    Set<Integer> types = new LinkedHashSet<>();
                    for (String s : p.praised) types.add(Integer.parseInt(s.substring(s.indexOf(':') + 1)));
                    p.praiseVo = map("praiseTypeList", new ArrayList<>(types), "praiseCount", p.praised.size());
                }
                reply(ex, 0, "", map());
                return true;
            }
            case "deleteContent": { // the app sends the id under a key it does not show; none given, none deleted
                reply(ex, 400, "缺少动态ID", null);
                return true;
            }
            case "systemNotifyList": {
                List<Object> list = new ArrayList<>();
                for (Map<String, Object> n : notices) if (String.valueOf(n.get("friendId")).equals(q.get("deviceUid"))) list.add(n);
                reply(ex, 0, "", list);
                return true;
            }
            case "setReminder":
            case "listenDemand":
            case "lookDemand": {
                Map<String, String> order = new LinkedHashMap<>(q);
                order.put("kind", path.substring(8));
                order.put("from", String.valueOf(a.uid));
                orders.add(order);
                reply(ex, 0, "", map("id", orders.size()));
                return true;
            }
            case "musicRecommend": {
                List<Object> list = new ArrayList<>();
                for (String[] s : songs) {
                    list.add(map("contentId", "m" + songs.indexOf(s), "contentType", 2, "contentName", s[0],
                            "pic", List.of(baseUrl() + "/files/0"), "collectFlag", 0,
                            "content", map("songExtend", map("singer", List.of(map("name", s[1])), "album", List.of()))));
                }
                reply(ex, 0, "", map("list", list));
                return true;
            }
            case "videoRecommend":
            case "searchVideo": {
                List<Object> list = new ArrayList<>();
                for (String v : videos) {
                    if (path.endsWith("searchVideo") && !v.contains(q.getOrDefault("keyword", ""))) continue;
                    int id = videos.indexOf(v) + 1;
                    list.add(path.endsWith("searchVideo")
                            ? map("id", id, "sourceId", String.valueOf(id), "name", v, "imgUrl", baseUrl() + "/files/0", "recommendation", "")
                            : map("id", id, "sourceId", id, "title", v, "imgUrl", baseUrl() + "/files/0"));
                }
                reply(ex, 0, "", map("list", list));
                return true;
            }
            case "getWeChatShareUrl": {
                Account d = byUid(num(q.get("deviceUid")));
                reply(ex, 0, "", map("title", a.name + "邀请你加入家庭", "content", "一起看看" + (d == null ? "" : d.name) + "的动态",
                        "headContent", "邀请家人", "imToken", "", "friendAvatar", d == null ? "" : d.avatar,
                        "shareUrl", baseUrl() + "/invite?userCode=" + a.userCode + "&deviceUid=" + q.get("deviceUid")));
                return true;
            }
            default:
                return false;
        }
    }
    // ---- end of the issue 6 block ----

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
