// Stand-in for the TUICalling module's user model of a call party.
package com.tencent.liteav.trtccalling.model.impl;

public class UserModel {
    public String userId;
    public String userName;
    public String userAvatar;
}
