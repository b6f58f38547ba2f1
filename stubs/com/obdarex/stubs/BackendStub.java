/*
 * Stand-in for the app server behind CameraApi.baseUrl (https://api.service.example): the endpoints
 * of the SMS login path (sendsms, jyCameraLogin, getSign, user/update, uploadFile, bindDeviceList, each bound device with its token),
 * of binding devices and their info cards (getUserByUserCode, camera/addContacts,
 * camera/deleteContacts, getInfoCard, editInfoCard), of the settings tab
 * (jyCameraLogoff/logoff: the account and its bindings go), of calls (videoNotConnect,
 * endMeeting) and of MainActivity's watch calls (watch/bindInfo, watch/bind,
 * watch/uploadData: records kept per watch), with in-memory accounts that start empty. A
 * device is an account like any other, with its own deviceId, 6-digit user code and info card.
 * Invites: getUserInfoByUidForShare and the HeHuan family (queryInvite, join). Where the server
 * tells a client something it sends an IM custom message (IMSignalling {type, msg, createTime})
 * through the IM stand-in: 4008 to the other side of a binding change, 8000 to a device's family
 * when something is published in its space, 8006 to a member removed from a HeHuan family. A new account gets a masked-mobile
 * name and a default avatar, and its profile goes to the IM stand-in, as the real server imports it. Listens on 127.0.0.1, ephemeral port.
 * Use: BackendStub stub = new BackendStub(); CameraApi.setBaseUrl(stub.baseUrl());
 * stub.smsCode(mobile) gives the code last issued; bind(a, b) binds two accounts; notConnected()
 * and endedMeetings() read back the unanswered-call notices and the meetings ended; addWatch(mac, mobile)
 * registers a watch worn by that account, watchUploads(mac) gives the records uploaded for it.
 * With setSdkServer(sdk), the video-doctor family (hhFamily/sign, realStatus, realName,
 * medicRecords) signs users into the SDK's server stand-in and reads their records from it.
 * hhFamilyInvite(a) gives the invite code of a's HeHuan family, removeFromHhFamily(a, b) removes
 * b from it; imMessage(mobile, type, msg) sends an account a custom IM message.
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
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;
import java.util.UUID;

public class BackendStub {
    private static class Account {
        int uid, userCode, cardId, hhCode;
        String mobile, deviceId = "", name = "", avatar = "", deviceToken = UUID.randomUUID().toString();
        boolean used;
        int realStatus;
        String hhUserToken;
        List<Account> bound = new ArrayList<>();
        Map<Account, String> remarks = new HashMap<>();
        Map<String, JsonElement> card = new LinkedHashMap<>();
        List<Account> hhMembers = new ArrayList<>();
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
    private static final List<String> CARD_FIELDS = Arrays.asList("backgroundImgUrl", "birthday", "bloodType", "anniversaryDay");
    private int lastUid = 10000;
    private final Map<String, Watch> watches = new LinkedHashMap<>();

    private static class Watch {
        String mac, sn, bindUserId = "";
        Account owner;
        List<Object> uploads = new ArrayList<>();
    }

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

    public synchronized int hhFamilyInvite(String ownerMobile) {
        Account owner = byMobile.get(ownerMobile);
        if (owner.hhCode == 0) owner.hhCode = 100000 + random.nextInt(900000);
        return owner.hhCode;
    }

    public synchronized void removeFromHhFamily(String ownerMobile, String memberMobile) {
        Account owner = byMobile.get(ownerMobile), member = byMobile.get(memberMobile);
        if (owner.hhMembers.remove(member)) {
            imMessage(member, 8006, map("name", owner.name, "avatar", owner.avatar, "content", "您已被移出" + owner.name + "的家庭"));
        }
    }

    public synchronized void imMessage(String mobile, int type, Object msg) {
        imMessage(byMobile.get(mobile), type, msg);
    }

    private static void imMessage(Account to, int type, Object msg) {
        byte[] data = new Gson().toJson(map("type", type, "msg", msg, "createTime", System.currentTimeMillis())).getBytes(StandardCharsets.UTF_8);
        V2TIMManager.getMessageManager().sendCustomMessage(String.valueOf(to.uid), data);
    }

    public synchronized List<Map<String, Object>> notConnected() {
        return new ArrayList<>(notConnected);
    }

    public synchronized List<Integer> endedMeetings() {
        return new ArrayList<>(endedMeetings);
    }

    /** Registers a watch worn by this signed-up account; its sn is the id of that account's device. */
    public synchronized void addWatch(String mac, String ownerMobile) {
        Watch w = new Watch();
        w.mac = mac;
        w.owner = byMobile.get(ownerMobile);
        w.sn = w.owner.deviceId;
        watches.put(mac, w);
    }

    public synchronized List<Object> watchUploads(String mac) {
        return new ArrayList<>(watches.get(mac).uploads);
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
            // No text message is sent here: the four-digit code is only stored for smsCode() to
            // read back, and a new request for the same mobile replaces it.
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
        } else if (path.equals("/user/M10/jyCameraLogoff/logoff")) {
            byMobile.remove(a.mobile);
            byToken.values().removeIf(t -> t == a);
            for (Account b : a.bound) b.bound.remove(a);
            reply(ex, 0, "注销成功", null);
        } else if (path.equals("/h5/V10/watch/bindInfo")) {
            Watch w = watches.get(q.get("mac"));
            if (w == null) {
                reply(ex, 1, "手表不存在", null);
            } else {
                reply(ex, 0, "", map("bindInfo", map("id", watches.size(), "deviceUserId", String.valueOf(w.owner.uid),
                        "bindUserId", w.bindUserId, "sn", w.sn, "mac", w.mac, "updateTime", System.currentTimeMillis())));
            }
        } else if (path.equals("/h5/V10/watch/bind")) {
            Watch found = null;
            for (Watch w : watches.values()) {
                if (String.valueOf(w.owner.uid).equals(q.get("deviceUserId"))) found = w;
            }
            if (found == null || !String.valueOf(a.uid).equals(q.get("uid"))) {
                reply(ex, 1, "绑定失败", null);
            } else {
                found.bindUserId = q.get("uid");
                reply(ex, 0, "绑定成功", null);
            }
        } else if (path.equals("/h5/V10/watch/uploadData")) {
            List<?> list = (List<?>) new Gson().fromJson(new String(body, StandardCharsets.UTF_8), Map.class).get("list");
            for (Object o : list) {
                for (Watch w : watches.values()) {
                    if (w.owner.uid == ((Number) ((Map<?, ?>) o).get("bindUid")).intValue()) w.uploads.add(o);
                }
            }
            reply(ex, 0, "", null);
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
            for (Account b : a.bound) list.add(deviceInfo(a, b));
            reply(ex, 0, "", list);
        } else if (path.equals("/h5/club/v2/videoNotConnect")) {
            Map<String, Object> notice = json(body);
            notice.put("from", a.uid);
            notConnected.add(notice);
            reply(ex, 0, "", null);
        } else if (path.equals("/h5/club/v2/endMeeting")) {
            endedMeetings.add(((Number) json(body).get("meetingId")).intValue());
            reply(ex, 0, "", null);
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
            if (!a.bound.contains(b)) {
                bind(a.mobile, b.mobile);
                imMessage(b, 4008, map("nick", a.name));
            }
            reply(ex, 0, "添加成功", null);
        } else if (path.equals("/h5/V10/camera/deleteContacts")) {
            Account b = byUid(q.get("deviceUid"));
            if (a.bound.remove(b)) {
                b.bound.remove(a);
                imMessage(b, 4008, map("nick", a.name));
            }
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
        } else if (path.equals("/user/getUserInfoByUidForShare")) {
            Account b = byUid(q.get("uid"));
            if (b == null) reply(ex, 1002, "用户不存在", null);
            else reply(ex, 0, "", map("isV10", true, "indexUrl", "", "content", b.name + "邀请您加入家庭", "user", info(b)));
        } else if (path.equals("/h5/V10/hhFamily/queryInvite") || path.equals("/h5/V10/hhFamily/join")) {
            Account owner = byMobile.values().stream().filter(x -> x.hhCode != 0 && String.valueOf(x.hhCode).equals(q.get("code"))).findFirst().orElse(null);
            if (owner == null) {
                reply(ex, 1003, "邀请码无效", null);
            } else if (path.endsWith("queryInvite")) {
                reply(ex, 0, "", map("name", owner.name, "avatar", owner.avatar, "desc", "邀请您加入TA的和缓家庭"));
            } else {
                if (!owner.hhMembers.contains(a)) owner.hhMembers.add(a);
                reply(ex, 0, "加入成功", null);
            }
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
                "friendNick", b.name, "friendAvatar", b.avatar, "onlineState", 0, "remark", a.remarks.get(b), "token", b.deviceToken);
        m.putAll(b.card);
        return m;
    }

    // ---- Device feed, reminders, on-demand, search catalogue and share link ----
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
        return byUid(String.valueOf(uid));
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
                Account device = byUid(num(json.get("deviceUid")));
                if (device != null) {
                    for (Account m : device.bound) if (m != a) imMessage(m, 8000, map("uId", a.uid, "deviceUid", device.uid));
                }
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
    // ---- end of the device feed block ----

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
