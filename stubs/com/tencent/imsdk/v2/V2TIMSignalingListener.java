// Stand-in for Tencent IM SDK (com.tencent.imsdk.v2): what a signaling client hears about the
// invitations it sent or received (see V2TIMSignalingManager).
package com.tencent.imsdk.v2;

import java.util.List;

public abstract class V2TIMSignalingListener {
    /**
     * The real SDK's callback also carries a groupID between inviter and inviteeList.
     */
    public void onReceiveNewInvitation(String inviteID, String inviter, List<String> inviteeList, String data) {
    }

    public void onInviteeAccepted(String inviteID, String invitee, String data) {
    }

    public void onInviteeRejected(String inviteID, String invitee, String data) {
    }

    public void onInvitationCancelled(String inviteID, String inviter, String data) {
    }

    /** To the inviter with every invitee that did not answer; to such an invitee with itself. */
    public void onInvitationTimeout(String inviteID, List<String> inviteeList) {
    }
}
