/*
 * Stand-in for the video-doctor SDK's server behind the SDK's base-URL setting
 * (com.galmenix.android.sdk.config.AppConfig.serverUrl): login by the user token the app's
 * backend issued (it registers each token here), user info and members, medical records, remote
 * config, the agreement, real name, drug-order counts and case uploads, all kept in memory. The
 * activation code is a licence check: every code is refused. Its H5 pages are a bare page each.
 * Consultations (orders, their call rooms and doctors) are its DoctorDesk's, reached by desk(); point
 * the call-room service's setting (base.AppConfig.wmpUrl) here too. Listens on 127.0.0.1,
 * ephemeral port.
 * Use: SdkServerStub sdk = new SdkServerStub(); AppConfig.serverUrl = sdk.baseUrl();
 * backendStub.setSdkServer(sdk); the add* methods put what the SDK's own pages would create.
 */
package com.obdarex.stubs;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SdkServerStub {
    private static class User {
        String userToken, phone, token = "", uuid = UUID.randomUUID().toString();
        String realName, cardInfo, sex, age, relation = "本人";
        long birthday;
        boolean auth, account;
        final List<User> members = new ArrayList<>();
        final List<Map<String, Object>> records = new ArrayList<>();
    }

    private final HttpServer server;
    private final Map<String, User> byUserToken = new HashMap<>();
    private final Map<String, User> byToken = new HashMap<>();
    private final Map<String, Integer> drugCounts = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, Object> protocol = map("updateContent", "服务协议已更新，请阅读《用户协议》和《隐私政策》",
            "userDoc", "用户协议", "privateDoc", "隐私政策", "version", "2");
    private int nextId = 1;
    private final DoctorDesk desk;

    public SdkServerStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        desk = new DoctorDesk(baseUrl());
    }

    /** The consultation side: orders and the doctors who take them. */
    public DoctorDesk desk() {
        return desk;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The app's backend registers the user token it issued to one of its accounts. */
    public synchronized void addUser(String userToken, String phone) {
        if (byUserToken.containsKey(userToken)) return;
        User u = new User();
        u.userToken = userToken;
        u.phone = phone;
        u.account = true;
        byUserToken.put(userToken, u);
    }

    public synchronized String addMember(String userToken, String relation, String realName, String idCard) {
        User m = new User();
        m.userToken = UUID.randomUUID().toString();
        m.relation = relation;
        setRealName(m, realName, idCard);
        byUserToken.get(userToken).members.add(m);
        byUserToken.put(m.userToken, m);
        return m.userToken;
    }

    /** A consultation's record, as a doctor leaves it. */
    public synchronized void addRecord(String userToken, String diagnose, String doctorName, String dept) {
        User u = byUserToken.get(userToken);
        u.records.add(map("medicRecordId", nextId++, "createTime", System.currentTimeMillis(),
                "patientName", u.realName, "patientId", u.uuid, "medicRecordSummaryData", map("diagnose", diagnose,
                        "diseaseDescn", "", "medicRecordDoctorData", map("name", doctorName, "dept", dept))));
    }

    public synchronized void addDrugOrder(String drugOrderId, int count) {
        drugCounts.put(drugOrderId, count);
    }

    public synchronized Integer drugCount(String drugOrderId) {
        return drugCounts.get(drugOrderId);
    }

    public synchronized boolean isRealName(String userToken) {
        return byUserToken.get(userToken).auth;
    }

    /** The records of the user whose user token is key, as this server lists them. */
    public synchronized Map<String, Object> records(String key) {
        User u = byUserToken.get(key);
        if (u == null) return map("status", 401, "message", "key is invalid");
        return map("status", 200, "message", "", "data", map("patient", map("medicrecords", u.records)));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        if (ex.getRequestMethod().equals("GET")) {
            if (path.startsWith("/upload/") && uploads.containsKey(path.substring(8))) {
                send(ex, uploads.get(path.substring(8)), "application/octet-stream");
            } else {
                send(ex, ("<html><head><title>" + path + "</title></head><body></body></html>").getBytes(StandardCharsets.UTF_8), "text/html");
            }
            return;
        }
        Map<String, Object> p = path.equals("/upload/file") ? new HashMap<>()
                : new Gson().fromJson(new String(body, StandardCharsets.UTF_8), new TypeToken<Map<String, Object>>() {}.getType());
        if (p == null) p = new HashMap<>();
        if (path.equals("/product/activeCode1")) {
            reply(ex, 403, "激活码无效", null);
            return;
        }
        if (path.equals("/login/sdkLogin")) {
            User u = byUserToken.get(String.valueOf(p.get("userToken")));
            if (u == null) {
                reply(ex, 401, "userToken is unknown", null);
                return;
            }
            byToken.remove(u.token);
            u.token = UUID.randomUUID().toString();
            byToken.put(u.token, u);
            reply(ex, 200, "", account(u));
            return;
        }
        User u = byToken.get(ex.getRequestHeaders().getFirst("token"));
        if (u == null) {
            reply(ex, 401, "未登录", null);
        } else if (desk.serves(path)) {
            reply(ex, 200, "", desk.handle(path, p, u.uuid));
        } else if (path.equals("/user/getUserInfo")) {
            reply(ex, 200, "", account(u));
        } else if (path.equals("/user/getMembers")) {
            List<Object> list = new ArrayList<>();
            for (User m : u.members) list.add(user(m));
            reply(ex, 200, "", map("user", user(u), "memberList", list));
        } else if (path.equals("/config/remote")) {
            reply(ex, 200, "", map("isBuyDrug", true));
        } else if (path.equals("/protocol/get")) {
            reply(ex, 200, "", protocol);
        } else if (path.equals("/realName/get")) {
            User who = byUserToken.get(String.valueOf(p.get("userToken")));
            if (who == null) reply(ex, 404, "用户不存在", null);
            else reply(ex, 200, "", user(who));
        } else if (path.equals("/realName/save")) {
            User who = byUserToken.get(String.valueOf(p.get("memberUserToken")));
            String name = (String) p.get("name"), idCard = (String) p.get("idCard");
            if (who == null) reply(ex, 404, "用户不存在", null);
            else if (name == null || name.isEmpty() || idCard == null || idCard.length() != 18) reply(ex, 400, "实名信息有误", null);
            else {
                setRealName(who, name, idCard);
                reply(ex, 200, "", null);
            }
        } else if (path.equals("/drug/order/updateDrugCount")) {
            String id = String.valueOf(p.get("drugOrderId"));
            if (!drugCounts.containsKey(id)) {
                reply(ex, 404, "订单不存在", null);
                return;
            }
            drugCounts.put(id, ((Number) p.get("drugCount")).intValue());
            String card = new Gson().toJson(map("drugOrderId", id, "eleUrl", baseUrl() + "/hhsdk/#/pages/drug/ele?drugOrderId=" + id));
            reply(ex, 200, "", map("content", card));
        } else if (path.equals("/upload/file")) {
            String key = UUID.randomUUID().toString();
            uploads.put(key, body);
            reply(ex, 200, "", map("s3key", key));
        } else {
            reply(ex, 404, "not found", null);
        }
    }

    /** A resident ID card gives the birthday (digits 7 to 14) and the sex (digit 17: odd is male). */
    private static void setRealName(User u, String name, String idCard) {
        u.realName = name;
        u.cardInfo = idCard;
        u.auth = true;
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(Integer.parseInt(idCard.substring(6, 10)), Integer.parseInt(idCard.substring(10, 12)) - 1, Integer.parseInt(idCard.substring(12, 14)));
        u.birthday = c.getTimeInMillis();
        u.age = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - c.get(Calendar.YEAR));
        u.sex = (idCard.charAt(16) - '0') % 2 == 1 ? "男" : "女";
    }

    private static Map<String, Object> user(User u) {
        return map("userToken", u.userToken, "realName", u.realName, "cardInfo", u.cardInfo, "sex", u.sex, "age", u.age,
                "birthday", u.birthday, "auth", u.auth, "relation", u.relation, "cardType", 1, "isAccount", u.account);
    }

    private static Map<String, Object> account(User u) {
        return map("token", u.token, "uuid", u.uuid, "userToken", u.userToken, "phoneNum", u.phone, "isAccount", true, "user", user(u));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static void reply(HttpExchange ex, int status, String message, Object data) throws IOException {
        send(ex, new Gson().toJson(map("status", status, "message", message, "data", data)).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
