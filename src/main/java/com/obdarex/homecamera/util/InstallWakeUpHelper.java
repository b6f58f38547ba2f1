/*
 * Reads a group code from two JSON strings kept in shared preferences, one saved for an install
 * and one for a wake-up. resolveGroupCode takes the "id" field from both and prefers the install
 * value, unless it is empty or a saved flag says to use the wake-up value. clearCache sets that
 * flag when the install data held an id, then empties both stored strings.
 */
package com.obdarex.homecamera.util;

import android.text.TextUtils;

import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.SPStaticUtils;
import com.blankj.utilcode.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 读取OpenInstall安装/唤醒缓存中的分组码
 */
public class InstallWakeUpHelper {

    public interface GroupCodeCallback {
        /**
         * 参数回调(只回调非空的)
         * @param code 分组码
         */
        void onCode(String code);
    }

    public static String wakeFromInstallFlagKey = "wake_from_install";
    public static String installCacheKey = "OpenInstall";
    public static String wakeUpCacheKey = "OpenWakeUp";
    public static String paramIdKey = "id";
    public static String emptyString = "";
    private static String cachedGroupCode ;

    /**
     * 从缓存中获取参数<paramName:paramValue>
     * @param paramName 参数名
     * @param cacheKey 缓存键 installCacheKey/wakeUpCacheKey
     * @return 参数值
     */
    public static String getParamFromCache(String paramName, String cacheKey) {
        // Stays null when cacheKey is neither of the two known keys, so the method then returns
        // null.
        String jsonString = null;
        String result = null;
        if (installCacheKey.equals(cacheKey)) {
            jsonString = SPStaticUtils.getString(installCacheKey);
        }
        if (wakeUpCacheKey.equals(cacheKey)) {
            jsonString = SPStaticUtils.getString(wakeUpCacheKey);
        }
        // A blank string, malformed JSON or a missing field all leave the result null. A field
        // that is present is returned as optString gives it.
        if (jsonString != null && !StringUtils.isSpace(jsonString) ) {
            try {
                JSONObject installObj = new JSONObject(jsonString);
                if (installObj.has(paramName)) {
                    result = installObj.optString(paramName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Matches the whole string: "XA12" passes, but "xa12" and "XA" fail. A null code throws.
     */
    public static boolean isGroupCode(String code){
        return code.matches("X[A-Z]\\d+") ;
    }

    public static void resolveGroupCode(GroupCodeCallback groupCodeCallback){
        String groupCodeFromInstall = getParamFromCache(paramIdKey, installCacheKey);
        String groupCodeFromWakeUp = getParamFromCache(paramIdKey, wakeUpCacheKey);
        LogUtils.d("groupCodeFromInstall","groupCodeFromInstall:"+groupCodeFromInstall+"groupCodeFromWeakUp:"+groupCodeFromWakeUp) ;

        String groupCode = groupCodeFromInstall;
        // Once clearCache has set the flag, the install value is ignored even if the install cache
        // is filled again.
        if(TextUtils.isEmpty(groupCodeFromInstall) || SPStaticUtils.getBoolean(wakeFromInstallFlagKey,false)){
            groupCode = groupCodeFromWakeUp;
        }
        LogUtils.d("valueWakeup","valueWakeup:"+groupCode) ;
        // The callback runs only for a non-blank code.
        if(!StringUtils.isSpace(groupCode)) {
            if(groupCodeCallback != null){
                groupCodeCallback.onCode(groupCode);
            }
            isGroupCode(groupCode);
        }
    }

    public static void clearCache(){

        // The install id must be read before the caches are emptied below, or the flag would never
        // be set.
        String groupCodeFromInstall = getParamFromCache(paramIdKey, installCacheKey);
        if(!TextUtils.isEmpty(groupCodeFromInstall)) {
            SPStaticUtils.put(wakeFromInstallFlagKey, true);
        }
        SPStaticUtils.put(wakeUpCacheKey, "");
        SPStaticUtils.put(installCacheKey, "") ;
    }

}
