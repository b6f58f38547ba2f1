// Stand-in for Tencent IM SDK (com.tencent.imsdk.v2): the message manager carries the custom
// messages the app server sends (as it would through the IM REST API) to this process's login,
// delivering them to the registered listeners on the main thread; messages to other users are
// dropped, as no one here listens for them.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMMessageManager {
    private final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();

    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    /** The server's send of a custom message to a user. */
    public void sendCustomMessage(String userID, byte[] data) {
        if (!userID.equals(V2TIMManager.getInstance().getLoginUser())) {
            return;
        }
        V2TIMMessage message = new V2TIMMessage(new V2TIMCustomElem(data));
        for (V2TIMAdvancedMsgListener listener : listeners) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onRecvNewMessage(message));
        }
    }
}
