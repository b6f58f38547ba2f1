/*
 * Serializable container; CallMemberEntity treats either field as optional.
 */
package com.galmenix.android.sdk.module.member.data;

import com.galmenix.android.sdk.module.account.HHUserPro;

import java.io.Serializable;
import java.util.List;

/**
 * The account's own user and its family members.
 */
public class Members implements Serializable {
    public HHUserPro user;
    public List<HHUserPro> memberList;
}
