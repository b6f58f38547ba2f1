// Stand-in for the TRTC SDK's video view (com.tencent.rtmp.ui): a plain FrameLayout holding a
// TextureView; the stand-in engine draws no frames into it.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.TextureView;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    private TextureView videoView;
    private Focus focus;

    /** Told the point a tap asks the camera to focus on, and the view's size. */
    public interface Focus {
        void onFocus(int x, int y, int width, int height);
    }

    public TXCloudVideoView(Context context) {
        this(context, null);
    }

    public TXCloudVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addVideoView(new TextureView(context));
    }

    public void addVideoView(TextureView view) {
        if (videoView != null) {
            removeView(videoView);
        }
        videoView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TextureView getVideoView() {
        return videoView;
    }

    public void setTouchToFocusEnabled(boolean enabled, Focus focus) {
        this.focus = enabled ? focus : null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (focus != null && event.getAction() == MotionEvent.ACTION_UP) {
            focus.onFocus((int) event.getX(), (int) event.getY(), getWidth(), getHeight());
            return true;
        }
        return super.onTouchEvent(event);
    }
}
