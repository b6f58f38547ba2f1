// Stand-in for the TUICalling module's call events (see TRTCCalling); each defaults to nothing.
package com.tencent.liteav.trtccalling.model;

import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Unlike this stub, the TUICalling module declares these callbacks without default bodies, so an
 * implementer there has to override every one of them.
 */
public interface TRTCCallingDelegate {
    default void onError(int code, String msg) {
    }

    /** sponsor invites this user; userIdList holds the other invitees. */
    default void onInvited(String sponsor, List<String> userIdList, boolean isFromGroup, int callType) {
    }

    default void onGroupCallInviteeListUpdate(List<String> userIdList) {
    }

    default void onUserEnter(String userId) {
    }

    default void onUserLeave(String userId) {
    }

    default void onReject(String userId) {
    }

    default void onNoResp(String userId) {
    }

    default void onLineBusy(String userId) {
    }

    default void onCallingCancel() {
    }

    default void onCallingTimeout() {
    }

    default void onCallEnd() {
    }

    default void onUserVideoAvailable(String userId, boolean isVideoAvailable) {
    }

    default void onUserAudioAvailable(String userId, boolean isAudioAvailable) {
    }

    default void onUserVoiceVolume(Map<String, Integer> volumeMap) {
    }

    default void onNetworkQuality(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
    }

    default void onSwitchToAudio(boolean success, String message) {
    }
}
