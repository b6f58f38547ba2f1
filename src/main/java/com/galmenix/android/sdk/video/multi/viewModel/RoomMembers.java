/*
 * Tracks who is in a multi-party call room: ids currently present, ids that have left, invited
 * doctors keyed by id, and one main member kept apart from the present list. join and leave move
 * an id between the present and left lists, and leave also drops the id from the invitations and
 * clears the main member on a match. setMainMember removes the chosen id from the present list and
 * the invitations, so the main member is never counted by roomMemberSize. getNextMain picks a
 * replacement main member, preferring an invited doctor over a present member.
 */
package com.galmenix.android.sdk.video.multi.viewModel;

import android.content.Context;
import android.text.TextUtils;

import com.b.a.f;
import com.galmenix.android.sdk.base.user.UserManager;
import com.galmenix.android.sdk.module.call.data.entity.HHDoctorInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 房间成员相关
 */
public class RoomMembers implements Serializable {
    private final List<String> mInRoomList = new ArrayList<>();
    private final List<String> mLeavedList = new ArrayList<>();
    public Map<String, HHDoctorInfo> mInviteDoctors = new HashMap<>();
    private String mainMember = null;

    public void join(String member) {
        mInRoomList.add(member);
        // A rejoining member stops being reported by isLeaved; joining twice adds the id twice,
        // and each leave removes only one copy.
        mLeavedList.remove(member);
    }

    public boolean isOnlySelf(Context context) {
       // True when no other member is present: there is no main member or it is the current user,
       // and the present list is empty.
       return (mainMember == null || TextUtils.equals(mainMember, UserManager.getUserId(context))) && mInRoomList.size() <= 0;
    }

    public String getMainMember() {
        return mainMember;
    }

    /**
     * This also clears the main member on a match, so a second call with the same id returns
     * false.
     */
    public boolean isMainLeave(String member) {
        if (TextUtils.equals(member, mainMember)) {
            mainMember = null;
            return true;
        }
        return false;
    }

    public void setMainMember(String memberId) {
        f.c("setMainMember - "+memberId);
        mInRoomList.remove(memberId);
        mInviteDoctors.remove(memberId);
        mainMember = memberId;
    }

    public void leave(String member) {
        mInRoomList.remove(member);
        mLeavedList.add(member);
        mInviteDoctors.remove(member);
        if (TextUtils.equals(member, mainMember)) mainMember = null;
    }

    public HHDoctorInfo nextDoctor() {
        Set<String> ids = mInviteDoctors.keySet();
        // HashMap keys have no defined order, so the doctor returned is whichever the iterator
        // yields first, not the first one invited.
        if (ids.iterator().hasNext()) {
            return mInviteDoctors.get(ids.iterator().next());
        }
        return null;
    }

    public boolean isLeaved(String member) {
        return mLeavedList.contains(member);
    }

    public boolean find(String member) {
        return mInRoomList.contains(member);
    }

    public String getNextMain() {
        HHDoctorInfo nextDoctor = nextDoctor();
        // The doctor's login uuid becomes the member id; without doctors, the earliest remaining
        // joiner is chosen, and an empty room gives null.
        if (nextDoctor != null) return String.valueOf(nextDoctor.login.uuid);
        if (mInRoomList.size() > 0) return mInRoomList.get(0);
        return null;
    }

    public int roomMemberSize() {
        return mInRoomList.size();
    }

    public boolean isEmpty() {
        return mInRoomList.isEmpty();
    }

    public void clear() {
        mInRoomList.clear();
        mLeavedList.clear();
        mInviteDoctors.clear();
        mainMember = null;
    }

    public List<String> getInRoomList() {
        // Returns the live list, so changes made by the caller alter this object's state.
        return mInRoomList;
    }

    public boolean isDoctor(String memberId) {
        return mInviteDoctors.keySet().contains(memberId);
    }
}
