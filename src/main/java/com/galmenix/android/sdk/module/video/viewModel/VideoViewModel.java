/*
 * Defines the media operations a call backend must supply: entering and leaving a room, the local
 * preview and camera, remote views per account, and snapshots. Subclasses place each rendered view
 * with attach, which keeps at most one view per account, both in VideoViews and in the layout;
 * detach undoes both. Room membership changes reach the owner through the RoomListener, which
 * subclasses read from roomListener.
 */
package com.galmenix.android.sdk.module.video.viewModel;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galmenix.android.sdk.module.video.config.HHCallConfig;

/**
 * The media side of a consultation: the call room, the local camera and the remote tiles. The
 * session and the multi-party presenter drive it; it reports who enters and leaves the room.
 */
public abstract class VideoViewModel implements HHCallConfig {
    public interface RoomListener {
        void onMemberJoin(String account);

        void onMemberLeave(String account);
    }

    public interface SnapshotListener {
        void onSnapshot(Bitmap bitmap);
    }

    private final VideoViews videoViews = new VideoViews();
    /**
     * Null until setRoomListener is called.
     */
    protected RoomListener roomListener;

    public void setRoomListener(RoomListener listener) {
        roomListener = listener;
    }

    public VideoViews getVideoViews() {
        return videoViews;
    }

    /** Puts a view for the account into parent and remembers it. */
    protected void attach(String account, View view, FrameLayout parent) {
        // Removing the account's earlier view first keeps one view per account, so attaching it to
        // a new parent moves it rather than duplicating it.
        detach(account);
        // The view fills the parent frame.
        parent.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        videoViews.put(account, view);
    }

    protected void detach(String account) {
        View old = videoViews.remove(account);
        // The view is taken out of whatever parent holds it, which need not be the frame it was
        // attached to.
        if (old != null && old.getParent() != null) ((ViewGroup) old.getParent()).removeView(old);
    }

    public abstract void enterRoom(int sdkAppId, String account, String userSig, int roomId);

    public abstract void startLocalPreview(FrameLayout parent);

    public abstract void setCameraOn(boolean on);

    public abstract void switchCamera();

    public abstract void startRemoteView(String account, FrameLayout parent);

    public abstract void stopRemoteView(String account);

    /** A shot of the local camera. */
    public abstract void snapshot(SnapshotListener listener);

    public abstract void exitRoom();
}
