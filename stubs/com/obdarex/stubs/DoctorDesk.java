/*
 * Stand-in for the consultation side of the video-doctor SDK's server, served by SdkServerStub: it
 * makes an order with a doctor and a call room, answers the order's status, the room heartbeat, the
 * order's info and detail, the rating after the call and the TV's QR code. It also plays the
 * doctors: accept, join and leave enter or leave the order's room on the TRTC stand-in as a
 * doctor's app would (camera on, no frames), refuse hangs the order up.
 * Use: sdk.desk().lastOrder(), then accept/refuse/join/leave with the order's id.
 */
package com.obdarex.stubs;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DoctorDesk {
    public static final long MAIN_DOCTOR = 9001;
    public static final long INVITED_DOCTOR = 9002;

    /** One consultation; ratings hold what the user sent after it. */
    public static class Order {
        public final String id;
        public final String user;
        public String status = "calling";
        public int patientCount = -1;
        public final List<Map<String, Object>> ratings = new ArrayList<>();
        final int room;
        final Map<Long, TRTCCloud> inRoom = new HashMap<>();

        Order(String id, int room, String user) {
            this.id = id;
            this.room = room;
            this.user = user;
        }
    }

    private final String baseUrl;
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private Order last;
    /** Rooms outlive a server in this process, so each order gets a room of its own. */
    private static int next = 1;

    DoctorDesk(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    boolean serves(String path) {
        return path.startsWith("/call/") || path.startsWith("/wmp/trtc/") || path.startsWith("/order/")
                || path.startsWith("/comment/") || path.equals("/tv/finishQr");
    }

    /** The reply's data for the user whose account is userId. */
    synchronized Object handle(String path, Map<String, Object> p, String userId) {
        if (path.equals("/call/createOrder")) {
            last = new Order("order" + next, 1000 + next++, userId);
            orders.put(last.id, last);
            return map("orderId", last.id, "doctor", doctor(MAIN_DOCTOR), "sdkAppId", 1400000001, "roomId", last.room,
                    "userId", userId, "userSig", "sig-" + userId, "audio", false, "incoming", false);
        }
        if (path.equals("/tv/finishQr")) return map("qrCode", baseUrl + "/tv/qr.png");
        Order o = orders.get(String.valueOf(p.containsKey("orderId") ? p.get("orderId") : p.get("famOrderId")));
        if (o == null) return null;
        switch (path) {
            case "/wmp/trtc/queryOrderStatus":
                return map("orderStatus", o.status, "userStatus", o.status);
            case "/wmp/trtc/orderHearbeat":
                o.patientCount = ((Number) p.get("patientCount")).intValue();
                if ("hangup".equals(p.get("status"))) o.status = "hangup";
                return map();
            case "/order/info":
                return map("orderId", o.id, "inviteDoctors", Arrays.asList(doctor(INVITED_DOCTOR)));
            case "/order/orderDetail":
                return map("orderInfo", map("time", System.currentTimeMillis()));
            case "/comment/callResult":
                return map("orderId", o.id,
                        "question", map("id", "q1", "content", "医生解决您的问题了吗？", "answerOne", "解决了", "answerTwo", "没解决"),
                        "rateContentList", Arrays.asList(map("content", "耐心细致", "good", true),
                                map("content", "回复及时", "good", true), map("content", "等待太久", "good", false)));
            default:
                Map<String, Object> rating = new HashMap<>(p);
                rating.put("kind", path.substring("/comment/".length()));
                o.ratings.add(rating);
                return map();
        }
    }

    public synchronized Order lastOrder() {
        return last;
    }

    /** The order's doctor answers: it enters the call room. */
    public void accept(Context context, String orderId) {
        join(context, orderId, MAIN_DOCTOR);
    }

    public synchronized void refuse(String orderId) {
        orders.get(orderId).status = "hangup";
    }

    /** A doctor enters the order's room with the camera on. */
    public void join(Context context, String orderId, long doctor) {
        Order o;
        synchronized (this) {
            o = orders.get(orderId);
        }
        TRTCCloud cloud = new TRTCCloud();
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.userId = String.valueOf(doctor);
        params.roomId = o.room;
        cloud.startLocalPreview(true, new TXCloudVideoView(context));
        cloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
        synchronized (this) {
            o.inRoom.put(doctor, cloud);
        }
    }

    /** A doctor leaves the order's room; when the main doctor leaves the order is over. */
    public void leave(String orderId, long doctor) {
        TRTCCloud cloud;
        synchronized (this) {
            Order o = orders.get(orderId);
            cloud = o.inRoom.remove(doctor);
            if (doctor == MAIN_DOCTOR) o.status = "hangup";
        }
        if (cloud != null) cloud.exitRoom();
    }

    private Map<String, Object> doctor(long uuid) {
        return map("name", uuid == MAIN_DOCTOR ? "王医生" : "李医生", "photourl", baseUrl + "/doctor/" + uuid + ".png",
                "login", map("uuid", uuid));
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
