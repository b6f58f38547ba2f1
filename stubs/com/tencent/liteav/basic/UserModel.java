// Stand-in for the TUICalling module's user model (com.tencent.liteav.basic), not on any registry.
package com.tencent.liteav.basic;

public class UserModel {
    public String phone;
    public String userId;
    public String userSig;
    public String userName;
    public String userAvatar;
}
