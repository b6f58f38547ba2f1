// Stand-in for Tencent IM SDK (com.tencent.imsdk.v2): the IM service can't be reached here.
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
