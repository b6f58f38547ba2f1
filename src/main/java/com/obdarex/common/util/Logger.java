/*
 * Gates android.util.Log output on one static level compared with Log priorities: a message prints
 * only when logLevel is at or below its priority. logLevel starts at Log.ERROR and nothing in the
 * class changes it, so info and debug output stays off and isDebugEnabled returns false. The
 * methods without a tag parameter use the tag "camapp", and logError also records a caller
 * location.
 */
package com.obdarex.common.util;

import android.app.Activity;
import android.util.Log;

public class Logger {
    private static int logLevel = Log.ERROR;

    public static void logInfo(String TAG, String content) {
        if (logLevel <= Log.INFO) {
            Log.i(TAG, content);
        }
    }

    public static void logDebug(String TAG, String content) {
        if (logLevel <= Log.DEBUG) {
            Log.d(TAG, content);
        }
    }

    public static void logError(String TAG, String content) {
        if (logLevel <= Log.ERROR) {
            Log.e(TAG, content);
            logCallerLocation();
        }
    }

    public static void info(String content) {
        logInfo("camapp", content);
    }

    public static void debug(String content) {
        logDebug("camapp", content);
    }

    public static void error(String content) {
        logError("camapp", content);
    }

    /**
     * Returns true at the first keyword contained in value; an empty keyword array gives false.
     */
    private static Boolean containsAny(String value, String[] keywords) {
        for (int i = 0; i < keywords.length; i++) {
            if (value.contains(keywords[i])) {
                return true;
            }
        }
        return false;
    }

    public static void logCallerLocation() {
        // Leaves at once while debug logging is on, so the frame lookup below runs only at higher
        // levels.
        if (logLevel <= Log.DEBUG) {
            return;
        }

        StackTraceElement[] stacks = Thread.currentThread().getStackTrace();
        String[] keywords = {"Base", "LogUtil"};
        // The index starts at 2 and rises by one for each frame whose class name holds "Base" or
        // "LogUtil", so two such frames select stacks[4].
        int index = 2;
        for (int i = 0; i < stacks.length; i++) {
            if (containsAny(stacks[i].getClassName(), keywords)) {
                index++;
            }
        }

        StackTraceElement log = stacks[index];
        logFormatted("%d %s(%s:%d)", index, log.getMethodName(), log.getFileName(), log.getLineNumber());
    }

    public static void debugLog(String content) {
        if (logLevel <= Log.DEBUG) {
            Log.d("camapp", content);
        }
    }

    public static void printException(Exception e) {
        if (logLevel <= Log.ERROR) {
            e.printStackTrace();
        }
    }

    public static void logFormatted(String pattern, Object... args) {
        debugLog(String.format(pattern, args));
    }

    public static void logLifecycle(Activity activity) {
        debugLog("lifecycle onActivity > " +activity.getClass().getSimpleName());
    }

    public static boolean isDebugEnabled() {
        return logLevel <= Log.DEBUG;
    }
}
