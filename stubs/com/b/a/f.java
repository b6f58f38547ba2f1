/*
 * Stand-in for the SDK's obfuscated logging library (com.b.a.f, not served by any registry): its
 * three static levels, written to android.util.Log.
 */
package com.b.a;

import android.util.Log;

public class f {
    public static void a(String message) {
        Log.d("HHSDK", message);
    }

    public static void b(String message) {
        Log.e("HHSDK", message);
    }

    public static void c(String message) {
        Log.i("HHSDK", message);
    }
}
