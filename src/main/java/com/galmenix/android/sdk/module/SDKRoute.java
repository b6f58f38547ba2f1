package com.galmenix.android.sdk.module;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.galmenix.android.sdk.module.account.HHUserPro;
import com.galmenix.android.sdk.module.activate.ActivateAct;
import com.galmenix.android.sdk.module.browser.HHBrowserAct;
import com.galmenix.android.sdk.module.drug.rx.RealName;
import com.galmenix.android.sdk.module.realname.widget.RealNameDialog;

import java.io.File;

/**
 * Where the SDK's screens open one another. Results: 10006 a photo taken, 10007 a picked file.
 */
public class SDKRoute {
    /** The SDK has no home screen of its own: going home leaves the SDK's screen. */
    public static void home(Activity activity, Object extra) {
        activity.finish();
    }

    public static void browser(Context context, String url) {
        browser(context, null, url);
    }

    public static void browser(Context context, String title, String url) {
        Intent intent = new Intent(context, HHBrowserAct.class).putExtra("HH.TITLE", title).putExtra("URL", url);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the camera; returns the file the photo goes to. */
    public static String onTakePhoto(Activity activity) {
        File file = new File(activity.getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".hhsdk.fileprovider", file);
        activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), 10006);
        return file.getAbsolutePath();
    }

    /** The system's picker, for one image. */
    public static void pickers(Activity activity, int max) {
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), 10007);
    }

    /** The real-name form for the user of this token. */
    public static void goRealName(Context context, String userToken, RealName.SCENE scene, Object extra) {
        HHUserPro user = new HHUserPro();
        user.userToken = userToken;
        RealNameDialog.show(context, user, new RealNameDialog.RealNameListener() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onClose() {
            }
        });
    }

    public static void activate(Context context) {
        context.startActivity(new Intent(context, ActivateAct.class));
    }
}
