// Stand-in for the app's wrapper of the Weibo SDK, which no registry serves: every share reports
// failure to the listener.
package com.obdarex.homecamera.share;

import android.app.Activity;

import com.obdarex.homecamera.share.weights.ShareView;

public class SinaShare {
    private ShareView.ShareCallback listener;

    public SinaShare(Activity activity) {
    }

    public void register() {
    }

    public void unregister() {
    }

    public void setShareListener(ShareView.ShareCallback listener) {
        this.listener = listener;
    }

    public void shareWebpage(int type, String title, String content, String description, String url) {
        if (listener != null) listener.onFailure("Weibo SDK unavailable");
    }
}
