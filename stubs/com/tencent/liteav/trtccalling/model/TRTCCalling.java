// Stand-in for the TUICalling module's call engine (com.tencent.liteav.trtccalling.model), with the
// app's additions (public mCurRoomID, the capture sounds). A call is real in this process:
// call(userIds, type) enters a new TRTC room (TRTCCloud stand-in) and sends the invitation through
// the IM stand-in's signaling; an invitee's TRTCCalling tells its delegates onInvited, or answers
// busy when it is in a call. accept() enters the room, and each member entering it is onUserEnter to
// the others; reject() is onReject to the caller; no answer in 30 s is onNoResp to the caller and
// onCallingTimeout to the invitee; hangup() before anyone answered withdraws the invitation
// (onCallingCancel), after it leaves the room: onUserLeave to the others, and onCallEnd to the last
// one left. Calling a user already in the call or invited again sends nothing.
// sharedInstance acts for this process's IM login (TUILogin); forUser(id) acts for another party in
// this process, as a test or the launcher does for the device at the other end.
package com.tencent.liteav.trtccalling.model;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMSignalingListener;
import com.tencent.liteav.basic.UserModelManager;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class TRTCCalling {
    public static final int TYPE_AUDIO_CALL = 1;
    public static final int TYPE_VIDEO_CALL = 2;
    private static final int TIMEOUT_SECONDS = 30;
    private static final String BUSY = "line_busy";
    private static final Random RANDOM = new Random();
    private static final Map<String, TRTCCalling> PARTIES = new HashMap<>();
    private static TRTCCalling instance;

    /** The room of the current call. */
    public int mCurRoomID;

    private final Context context;
    private final String partyId;
    private final TRTCCloud partyCloud;
    private final List<TRTCCallingDelegate> delegates = new CopyOnWriteArrayList<>();
    private final Set<String> sentInvites = new LinkedHashSet<>();
    private final Set<String> invited = new LinkedHashSet<>();
    private final Set<String> members = new LinkedHashSet<>();
    private boolean active;
    private String incomingInvite;
    private boolean ringing;
    private int callType;

    private final V2TIMSignalingListener signals = new V2TIMSignalingListener() {
        @Override
        public void onReceiveNewInvitation(String inviteID, String inviter, List<String> inviteeList, String data) {
            String me = userId();
            if (active) {
                V2TIMManager.getSignalingManager().reject(me, inviteID, BUSY);
                return;
            }
            // Expects the "room,type" text that call() writes, not the JSON signaling data the
            // real engine sends.
            String[] fields = data.split(",");
            active = true;
            ringing = true;
            incomingInvite = inviteID;
            mCurRoomID = Integer.parseInt(fields[0]);
            callType = Integer.parseInt(fields[1]);
            List<String> others = new ArrayList<>(inviteeList);
            others.remove(me);
            for (TRTCCallingDelegate d : delegates) {
                d.onInvited(inviter, others, false, callType);
            }
        }

        @Override
        public void onInviteeAccepted(String inviteID, String invitee, String data) {
            if (sentInvites.contains(inviteID)) {
                invited.remove(invitee);
            }
        }

        @Override
        public void onInviteeRejected(String inviteID, String invitee, String data) {
            if (sentInvites.contains(inviteID) && invited.remove(invitee)) {
                for (TRTCCallingDelegate d : delegates) {
                    if (BUSY.equals(data)) {
                        d.onLineBusy(invitee);
                    } else {
                        d.onReject(invitee);
                    }
                }
                endIfAlone();
            }
        }

        @Override
        public void onInvitationCancelled(String inviteID, String inviter, String data) {
            if (ringing && inviteID.equals(incomingInvite)) {
                reset();
                for (TRTCCallingDelegate d : delegates) {
                    d.onCallingCancel();
                }
            }
        }

        @Override
        public void onInvitationTimeout(String inviteID, List<String> inviteeList) {
            if (sentInvites.contains(inviteID)) {
                for (String u : inviteeList) {
                    if (invited.remove(u)) {
                        for (TRTCCallingDelegate d : delegates) {
                            d.onNoResp(u);
                        }
                    }
                }
                endIfAlone();
            } else if (ringing && inviteID.equals(incomingInvite)) {
                reset();
                for (TRTCCallingDelegate d : delegates) {
                    d.onCallingTimeout();
                }
            }
        }
    };

    private final TRTCCloudListener room = new TRTCCloudListener() {
        @Override
        public void onRemoteUserEnterRoom(String userId) {
            if (active && !ringing && members.add(userId)) {
                invited.remove(userId);
                for (TRTCCallingDelegate d : delegates) {
                    d.onUserEnter(userId);
                }
            }
        }

        @Override
        public void onRemoteUserLeaveRoom(String userId, int reason) {
            if (members.remove(userId)) {
                for (TRTCCallingDelegate d : delegates) {
                    d.onUserLeave(userId);
                }
                if (members.isEmpty() && invited.isEmpty()) {
                    reset();
                    for (TRTCCallingDelegate d : delegates) {
                        d.onCallEnd();
                    }
                }
            }
        }

        @Override
        public void onUserVideoAvailable(String userId, boolean available) {
            if (members.contains(userId)) {
                for (TRTCCallingDelegate d : delegates) {
                    d.onUserVideoAvailable(userId, available);
                }
            }
        }

        @Override
        public void onUserAudioAvailable(String userId, boolean available) {
            if (members.contains(userId)) {
                for (TRTCCallingDelegate d : delegates) {
                    d.onUserAudioAvailable(userId, available);
                }
            }
        }
    };

    private TRTCCalling(Context context, String partyId) {
        this.context = context;
        this.partyId = partyId;
        if (partyId == null) {
            partyCloud = null;
            V2TIMManager.getSignalingManager().addSignalingListener(signals);
        } else {
            partyCloud = new TRTCCloud();
            partyCloud.addListener(room);
            V2TIMManager.getSignalingManager().addSignalingListener(partyId, signals);
        }
    }

    public static synchronized TRTCCalling sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCalling(context.getApplicationContext(), null);
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        if (instance != null) {
            V2TIMManager.getSignalingManager().removeSignalingListener(instance.signals);
            instance = null;
        }
    }

    /** The call engine of another user acting in this process (not the app's IM login). */
    public static synchronized TRTCCalling forUser(String userId) {
        TRTCCalling party = PARTIES.get(userId);
        if (party == null) {
            party = new TRTCCalling(null, userId);
            PARTIES.put(userId, party);
        }
        return party;
    }

    public void addDelegate(TRTCCallingDelegate delegate) {
        if (!delegates.contains(delegate)) {
            delegates.add(delegate);
        }
    }

    public void removeDelegate(TRTCCallingDelegate delegate) {
        delegates.remove(delegate);
    }

    public void call(List<String> userIdList, int type) {
        String me = userId();
        if (me == null || me.isEmpty()) {
            for (TRTCCallingDelegate d : delegates) {
                d.onError(-1, "not logged in");
            }
            return;
        }
        Set<String> fresh = new LinkedHashSet<>(userIdList);
        fresh.remove(me);
        fresh.removeAll(invited);
        fresh.removeAll(members);
        if (fresh.isEmpty()) {
            return;
        }
        if (!active) {
            active = true;
            callType = type;
            mCurRoomID = 1 + RANDOM.nextInt(Integer.MAX_VALUE - 1);
            enterRoom(me);
        }
        invited.addAll(fresh);
        sentInvites.add(V2TIMManager.getSignalingManager()
                .invite(me, new ArrayList<>(fresh), mCurRoomID + "," + callType, TIMEOUT_SECONDS));
    }

    public void accept() {
        if (ringing) {
            ringing = false;
            V2TIMManager.getSignalingManager().accept(userId(), incomingInvite, "");
            enterRoom(userId());
        }
    }

    public void reject() {
        if (ringing) {
            V2TIMManager.getSignalingManager().reject(userId(), incomingInvite, "");
            reset();
        }
    }

    public void hangup() {
        if (ringing) {
            reject();
        } else if (active) {
            reset();
        }
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        cloud().startRemoteView(userId, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, view);
    }

    /** The app's capture sounds: there is no speaker here. */
    public void playCapturePhoto() {
    }

    public void playCaptureVideoStart() {
    }

    public void playCaptureVideoEnd() {
    }

    private String userId() {
        return partyId != null ? partyId : TUILogin.getUserId();
    }

    private TRTCCloud cloud() {
        if (partyCloud != null) {
            return partyCloud;
        }
        TRTCCloud cloud = TRTCCloud.sharedInstance(context);
        cloud.addListener(room);
        return cloud;
    }

    private void enterRoom(String me) {
        // Unlike the real engine, this sets no sdkAppId on the params, and a party's userSig is
        // its own id rather than a generated signature.
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.userId = me;
        params.roomId = mCurRoomID;
        params.userSig = partyId != null ? partyId : UserModelManager.getInstance().getUserModel().userSig;
        params.role = TRTCCloudDef.TRTCRoleAnchor;
        cloud().enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
    }

    /** After the last invitee said no or did not answer and nobody joined, the call is over. */
    private void endIfAlone() {
        if (active && members.isEmpty() && invited.isEmpty()) {
            reset();
        }
    }

    /** Withdraws unanswered invitations, leaves the room and forgets the call. */
    private void reset() {
        String me = userId();
        for (String id : sentInvites) {
            V2TIMManager.getSignalingManager().cancel(me, id, "");
        }
        active = false;
        ringing = false;
        incomingInvite = null;
        sentInvites.clear();
        invited.clear();
        members.clear();
        cloud().exitRoom();
    }
}
