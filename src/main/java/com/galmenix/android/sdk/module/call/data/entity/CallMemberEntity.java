/*
 * Turns a Members bundle into the flat row list a picker adapter shows, with each row's item type
 * taken from its kind. The account's own user comes first, and family members follow in list
 * order.
 */
package com.galmenix.android.sdk.module.call.data.entity;

import android.content.Context;
import android.text.TextUtils;

import com.galmenix.android.sdk.module.account.HHUserPro;
import com.galmenix.android.sdk.module.member.data.Members;
import com.galmenix.android.sdk.uikit.adapter.AdapterItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of the member picker: the account's own user (1000) first, then each family member
 * (1002).
 */
public class CallMemberEntity implements AdapterItem {
    public static final int TYPE_ACCOUNT = 1000, TYPE_MEMBER = 1002;
    private final String name;
    private final int type;

    private CallMemberEntity(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public static List<CallMemberEntity> createList(Context context, Members members, boolean pickMode) {
        List<CallMemberEntity> list = new ArrayList<>();
        // A null bundle gives an empty list rather than null, so a caller can bind the result
        // directly.
        if (members == null) return list;
        // A missing account user is skipped rather than added as a blank row.
        if (members.user != null) list.add(new CallMemberEntity(nameOf(members.user), TYPE_ACCOUNT));
        if (members.memberList != null) {
            for (HHUserPro member : members.memberList) list.add(new CallMemberEntity(nameOf(member), TYPE_MEMBER));
        }
        return list;
    }

    private static String nameOf(HHUserPro user) {
        // With a relation, the label is the relation, a space, then the real name (empty if null),
        // so relation "R" and name "N" give "R N". With no relation, the real name alone is used
        // and may be null.
        return TextUtils.isEmpty(user.relation) ? user.realName : user.relation + " " + (user.realName == null ? "" : user.realName);
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    @Override
    public int getItemType() {
        // The adapter's view type is the row kind, so it tells account rows from member rows by
        // TYPE_ACCOUNT and TYPE_MEMBER.
        return type;
    }
}
