// Stand-in for Tencent IM SDK (com.tencent.imsdk.v2): the IM service can't be reached here.
package com.tencent.imsdk.v2;

public class V2TIMMessageManager {
}
