/*
 * Sends an activation code to the server and checks whether a string has the form of one.
 * activateCode wraps the code as the code parameter of an ActivateRequest, which is flagged to
 * skip login and parses the reply as HHModel<ActiveResult>. The clipboard helpers are static, so
 * the screen calls them without an instance.
 */
package com.galmenix.android.sdk.module.activate.data;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.b.a.f;
import com.google.gson.reflect.TypeToken;
import com.galmenix.android.sdk.base.controller.HHDataController;
import com.galmenix.android.sdk.base.controller.ResultCallback;
import com.galmenix.android.sdk.base.model.HHModel;
import com.galmenix.android.sdk.base.net.request.BaseRequest;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivateDC extends HHDataController<ActiveResult> {
    public ActivateDC(Context context) {
        super(context);
    }

    public void activateCode(String code, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("code", code);
        request(new ActivateRequest(params), callback);
    }

    /**
     * Accepts exactly six ASCII letters or digits: A1b2C3 passes, A1b2C! fails the pattern, and
     * 12345 fails the length check first.
     */
    public static boolean isInvitationCode(String code) {
        if (TextUtils.isEmpty(code)) return false;
        if (code.length() != 6) return false;
        try {
            String regex = "^[a-zA-Z0-9]+$";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(code);
            return matcher.matches();
        } catch (Exception e) {
            f.b(e.toString());
        }
        return false;
    }

    /**
     * Overwrites the clipboard with empty text; any exception is caught here, so the caller
     * carries on.
     */
    public static void clearCopy(Context context) {
        try {
            ClipboardManager manager = (ClipboardManager)context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            manager.setText("");
        } catch (Exception e) {
            f.b(e.toString());
        }
    }

    private class ActivateRequest extends BaseRequest{

        public ActivateRequest(HashMap<String, Object> params) {
            super(params, null);
        }

        @Override
        public Type getResponseType() {
            return new TypeToken<HHModel<ActiveResult>>() {}.getType();
        }

        @Override
        public String getPath() {
            return "/product/activeCode1";
        }

        @Override
        public boolean isLoginSkipped() {
            // Returning true marks activation as a request that may be made without login.
            return true;
        }
    }
}
