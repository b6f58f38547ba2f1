// Stand-in for the app's wrapper of the Tencent QQ Open SDK, which no registry serves: every share
// reports failure to the listener.
package com.obdarex.homecamera.share;

import android.app.Activity;

import com.obdarex.homecamera.share.weights.ShareView;

public class QqShare {
    private ShareView.ShareCallback listener;

    public QqShare(Activity activity) {
    }

    public void register() {
    }

    public void unregister() {
    }

    public void setShareListener(ShareView.ShareCallback listener) {
        this.listener = listener;
    }

    private void fail() {
        if (listener != null) listener.onFailure("QQ SDK unavailable");
    }

    public void shareImage(String title, String content, String description, String url) {
        fail();
    }

    public void setTitle(String url) {
        fail();
    }

    public void shareToQzone(String title, String content, String description, String url) {
        fail();
    }

    public void prepareBundle(String url) {
        fail();
    }
}
