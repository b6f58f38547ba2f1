// Stand-in for the TUICalling module's TUICalling interface (see TUICallingImpl).
package com.tencent.liteav.trtccalling;

public interface TUICalling {
    enum Type {
        AUDIO, VIDEO
    }

    enum Role {
        CALL, CALLED
    }

    void call(String[] userIDs, Type type);
}
