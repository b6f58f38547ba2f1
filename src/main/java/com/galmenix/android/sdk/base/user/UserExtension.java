package com.galmenix.android.sdk.base.user;

import com.galmenix.android.sdk.module.account.HHUserPro;

import java.io.Serializable;

/**
 * The logged-in account as the server describes it: the session, and the user's own record.
 */
public class UserExtension implements Serializable {
    public String token;
    public String uuid;
    public String userToken;
    public String phoneNum;
    public boolean isAccount;
    public String watermarkUrl;
    public HHUserPro user;
}
