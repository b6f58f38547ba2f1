// Stand-in for the OpenInstall SDK (com.fm.openinstall), not on any registry. Reads wake-up data
// from the launching link itself: its query parameter "channelCode" is the channel, and the rest
// of the query is the bind data.
package com.fm.openinstall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fm.openinstall.listener.AppWakeUpListener;
import com.fm.openinstall.model.AppData;

public class OpenInstall {
    private static boolean initialized;

    public static void init(Context context) {
        initialized = context != null;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static boolean getWakeUp(Intent intent, AppWakeUpListener listener) {
        Uri uri = intent == null ? null : intent.getData();
        if (!initialized || uri == null || uri.getQuery() == null) {
            return false;
        }
        String channel = uri.getQueryParameter("channelCode");
        String data = uri.getQuery().replaceAll("(^|&)channelCode=[^&]*", "").replaceFirst("^&", "");
        listener.onWakeUpFinish(new AppData(channel == null ? "" : channel, data), null);
        return true;
    }
}
