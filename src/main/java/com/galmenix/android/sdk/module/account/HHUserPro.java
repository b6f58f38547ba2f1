/*
 * Holds a user's profile on top of the base user fields as a Serializable value object, and
 * derives display values from it. Names are masked so only the last character shows, and ID
 * numbers so only the first two and last two characters show. The guardian name and ID get the
 * same masking from userExtra when it is present.
 */
package com.galmenix.android.sdk.module.account;

import android.text.TextUtils;

import com.galmenix.android.sdk.base.user.HHUser;

import java.io.Serializable;

public final class HHUserPro extends HHUser implements Serializable {
    public String realName; //实名认证姓名
    public String cardInfo;
    public String age;
    public String photourl;
    public String sex;
    public String pid;
    public int cardType;
    public VipProduct product;
    public boolean isAccount = false;
    public HHUserExtra userExtra;
    public int cleanVersion;  //0，常规版 1，安泰版
    public String relation;
    public String userToken;
    public long birthday = 0;
    public boolean auth;  //是否实名制   true 实名制 false 非实名制

    /**
     * True when the profile still lacks a birthday (0 means unset) or a sex value; either one
     * missing is enough.
     */
    public boolean needAddInfo() {
        return birthday == 0 || TextUtils.isEmpty(this.sex);
    }

    /*
     * 是否为身份证
     */
    public boolean isChinaCardId(){
        if(cardType==1) return true;
        return  false;
    }

    /*
     * 是否实名制
     */
    public boolean isRealName(){
        return auth;
    }


    /*
     是否是安泰版
     */
    public boolean isAnTai(){
        return cleanVersion==1;
    }

    public String getVerifyName() {
        return maskName(realName);
    }

    /**
     * Replaces every character but the last with an asterisk, so a three-character name becomes
     * two asterisks plus its last character. A one-character name comes back unchanged, and null
     * or empty gives an empty string.
     */
    private String maskName(String realName) {
        if (!TextUtils.isEmpty(realName)) {
            StringBuilder star = new StringBuilder();
            for (int i = 0; i < realName.length() - 1; i++) {
                star.append("*");
            }
            star.append(realName.substring(realName.length() - 1));
            return star.toString();
        }
        return "";
    }

    public String getVerifyIdCard() {
        return maskIdCard(this.cardInfo);
    }

    /**
     * Null, empty or shorter-than-15 input gives an empty string. Otherwise length-4 asterisks sit
     * between the first two and last two characters, so an 18-character number keeps its length: 2
     * + 14 + 2.
     */
    private String maskIdCard(String idCard) {
        if (!TextUtils.isEmpty(idCard) && idCard.length() >= 15) {
            StringBuilder star = new StringBuilder();
            for (int i = 0; i < idCard.length() - 4; i++) {
                star.append("*");
            }
            star.append(idCard.substring(idCard.length() - 2));
            return idCard.substring(0, 2) + star.toString();
        }
        return "";
    }

    public String getGuardianName() {
        if (this.userExtra != null) {
            return maskName(this.userExtra.guardianName);
        }
        return "";
    }

    public String getGuardianCardInfo() {
        if (this.userExtra != null) {
            return maskIdCard(this.userExtra.guardianCardInfo);
        }
        return "";
    }
}
