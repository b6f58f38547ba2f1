// Stand-in for Tencent TUICore's base service initializer: its init registers no service.
package com.tencent.qcloud.tuicore;

import android.content.Context;

/**
 * A plain class here, so init runs only when something calls it; TUICore's is a ContentProvider
 * whose onCreate calls init.
 */
public class ServiceInitializer {
    public void init(Context context) {
    }
}
