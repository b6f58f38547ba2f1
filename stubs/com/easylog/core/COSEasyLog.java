// Stand-in for the EasyLog event library (com.easylog.core), not on any registry: counts new-user
// events and writes them to the log.
package com.easylog.core;

import android.util.Log;

public class COSEasyLog {
    private static int newUsers;

    public static void onNewUser() {
        newUsers++;
        Log.i("COSEasyLog", "new user #" + newUsers);
    }
}
