// Stand-in for Tencent IM SDK (com.tencent.imsdk.v2): invitation signaling between the users of
// this process. One JVM holds every client here (the app's IM login, and other parties a test or the
// launcher acts for), so each request names its sender, and a listener is registered either for this
// process's login (whoever is logged in when a signal arrives) or for one user id. Signals are
// delivered on the main thread; an invitation not answered in its timeout times out on both sides.
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class V2TIMSignalingManager {
    private static class Invitation {
        String inviter;
        Set<String> waiting = new LinkedHashSet<>();
    }

    private final List<V2TIMSignalingListener> loginListeners = new CopyOnWriteArrayList<>();
    private final Map<String, List<V2TIMSignalingListener>> userListeners = new HashMap<>();
    private final Map<String, Invitation> invitations = new HashMap<>();

    /** Listens for this process's IM login. */
    public void addSignalingListener(V2TIMSignalingListener listener) {
        loginListeners.add(listener);
    }

    /** Listens for the given user, another party acting in this process. */
    public synchronized void addSignalingListener(String userID, V2TIMSignalingListener listener) {
        // The real SDK has no per-user listeners and signals only for the logged-in user.
        List<V2TIMSignalingListener> list = userListeners.get(userID);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            userListeners.put(userID, list);
        }
        list.add(listener);
    }

    public synchronized void removeSignalingListener(V2TIMSignalingListener listener) {
        loginListeners.remove(listener);
        for (List<V2TIMSignalingListener> list : userListeners.values()) {
            list.remove(listener);
        }
    }

    /** Sends an invitation; returns its id. */
    public synchronized String invite(String inviter, List<String> invitees, String data, int timeoutSeconds) {
        // The real invite has no inviter argument and sends as the logged-in user to a single
        // invitee, reporting through a V2TIMCallback; several invitees need inviteInGroup with a
        // group id.
        String id = UUID.randomUUID().toString();
        Invitation inv = new Invitation();
        inv.inviter = inviter;
        inv.waiting.addAll(invitees);
        invitations.put(id, inv);
        List<String> list = Collections.unmodifiableList(new ArrayList<>(invitees));
        for (String invitee : invitees) {
            deliver(invitee, l -> l.onReceiveNewInvitation(id, inviter, list, data));
        }
        // Here a timeout of 0 fires on the next main-loop turn, whereas the real SDK treats 0 as
        // no timeout at all.
        main().postDelayed(() -> timeout(id), timeoutSeconds * 1000L);
        return id;
    }

    public synchronized void accept(String invitee, String inviteID, String data) {
        // The real accept, reject and cancel act as the login and report errors to a
        // V2TIMCallback; here an unknown invitation or invitee is dropped without any report.
        Invitation inv = answer(invitee, inviteID);
        if (inv != null) {
            deliver(inv.inviter, l -> l.onInviteeAccepted(inviteID, invitee, data));
        }
    }

    public synchronized void reject(String invitee, String inviteID, String data) {
        Invitation inv = answer(invitee, inviteID);
        if (inv != null) {
            deliver(inv.inviter, l -> l.onInviteeRejected(inviteID, invitee, data));
        }
    }

    /** The inviter withdraws the invitation from those who have not answered. */
    public synchronized void cancel(String inviter, String inviteID, String data) {
        Invitation inv = invitations.remove(inviteID);
        if (inv != null && inv.inviter.equals(inviter)) {
            for (String invitee : inv.waiting) {
                deliver(invitee, l -> l.onInvitationCancelled(inviteID, inviter, data));
            }
        }
    }

    private Invitation answer(String invitee, String inviteID) {
        Invitation inv = invitations.get(inviteID);
        if (inv == null || !inv.waiting.remove(invitee)) {
            return null;
        }
        if (inv.waiting.isEmpty()) {
            invitations.remove(inviteID);
        }
        return inv;
    }

    private synchronized void timeout(String inviteID) {
        Invitation inv = invitations.remove(inviteID);
        if (inv == null) {
            return;
        }
        List<String> late = new ArrayList<>(inv.waiting);
        deliver(inv.inviter, l -> l.onInvitationTimeout(inviteID, late));
        for (String invitee : late) {
            deliver(invitee, l -> l.onInvitationTimeout(inviteID, Collections.singletonList(invitee)));
        }
    }

    private static Handler main() {
        return new Handler(Looper.getMainLooper());
    }

    private interface Signal {
        void send(V2TIMSignalingListener listener);
    }

    private void deliver(String userID, Signal signal) {
        List<V2TIMSignalingListener> targets = new ArrayList<>();
        List<V2TIMSignalingListener> own = userListeners.get(userID);
        if (own != null) {
            targets.addAll(own);
        }
        if (userID.equals(V2TIMManager.getInstance().getLoginUser())) {
            targets.addAll(loginListeners);
        }
        for (V2TIMSignalingListener l : targets) {
            main().post(() -> signal.send(l));
        }
    }
}
