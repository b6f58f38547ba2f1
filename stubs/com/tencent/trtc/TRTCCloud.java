// Stand-in for the TRTC SDK's engine (com.tencent.trtc.TRTCCloud): the real one is native Android
// code talking to Tencent's cloud. Rooms live in this process: a member entering or leaving a room,
// and its camera or microphone going on or off, is told to the room's other members through their
// listeners (TRTCCloudListener), on the main thread. Cameras, microphones and renderers are devices
// that are not here: a preview or a remote view only records its view, no frame is drawn or sent,
// and a local recording writes only its length to the file it is given.
// sharedInstance is this app's engine; another party acting in this process (a test, the launcher,
// TRTCCalling.forUser) makes its own with new TRTCCloud().
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.liteav.TXLiteAVCode;
import com.tencent.liteav.beauty.TXBeautyManager;
import com.tencent.liteav.device.TXDeviceManager;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class TRTCCloud {
    private static final Map<String, Map<String, TRTCCloud>> ROOMS = new HashMap<>();
    private static TRTCCloud instance;

    private TRTCCloudListener listener;
    private final List<TRTCCloudListener> listeners = new CopyOnWriteArrayList<>();
    private final TXBeautyManager beautyManager = new TXBeautyManager();
    private final TXDeviceManager deviceManager = new TXDeviceManager();
    private final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();
    private String room;
    private String userId;
    private TXCloudVideoView localView;
    private boolean videoMuted;
    private boolean audioStarted;
    private boolean audioMuted;
    private String recordingPath;
    private long recordingStart;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        if (instance != null) {
            instance.exitRoom();
            instance = null;
        }
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    /** A further listener beside setListener's, as TRTCCalling needs one of its own. */
    public void addListener(TRTCCloudListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(TRTCCloudListener listener) {
        listeners.remove(listener);
    }

    /** Enters the room named by strRoomId, else by roomId; leaves the room it was in first. */
    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        // A numeric roomId and a strRoomId of the same digits name one room here, while the real
        // SDK keeps numeric and string rooms apart.
        String key = params.strRoomId != null && !params.strRoomId.isEmpty()
                ? params.strRoomId : String.valueOf(params.roomId);
        if (key.equals(room) && params.userId != null && params.userId.equals(userId)) {
            return;
        }
        exitRoom();
        if (params.userId == null || params.userId.isEmpty() || "0".equals(key)) {
            onMain(() -> {
                for (TRTCCloudListener l : listeners()) {
                    l.onError(TXLiteAVCode.ERR_ROOM_ENTER_FAIL, "invalid userId or room", null);
                }
            });
            return;
        }
        // scene and params.role are ignored, so every member is announced to the others; in the
        // real live scene, audience members are not.
        List<TRTCCloud> others;
        synchronized (ROOMS) {
            Map<String, TRTCCloud> members = ROOMS.get(key);
            if (members == null) {
                members = new LinkedHashMap<>();
                ROOMS.put(key, members);
            }
            TRTCCloud old = members.get(params.userId);
            if (old != null && old != this) {
                old.exitRoom();
            }
            others = new ArrayList<>(members.values());
            members.put(params.userId, this);
            room = key;
            userId = params.userId;
        }
        // No onEnterRoom follows, unlike the real SDK, which reports the result of every enterRoom
        // through it; exitRoom likewise sends no onExitRoom.
        for (TRTCCloud other : others) {
            other.tellEntered(this);
            tellEntered(other);
        }
    }

    public void exitRoom() {
        if (room == null) {
            return;
        }
        List<TRTCCloud> others;
        String me = userId;
        synchronized (ROOMS) {
            Map<String, TRTCCloud> members = ROOMS.get(room);
            members.remove(me);
            if (members.isEmpty()) {
                ROOMS.remove(room);
            }
            others = new ArrayList<>(members.values());
            room = null;
            userId = null;
        }
        remoteViews.clear();
        for (TRTCCloud other : others) {
            other.remoteViews.remove(me);
            onMain(() -> {
                for (TRTCCloudListener l : other.listeners()) {
                    l.onRemoteUserLeaveRoom(me, 0);
                }
            });
        }
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        deviceManager.switchCamera(frontCamera);
        boolean before = videoOn();
        localView = view;
        videoChanged(before);
    }

    /** No camera delivers frames here: a snapshot is a blank frame. */
    public void snapshotVideo(String userId, int streamType, TRTCCloudListener.TRTCSnapshotListener listener) {
        onMain(() -> listener.onSnapshotComplete(android.graphics.Bitmap.createBitmap(480, 640, android.graphics.Bitmap.Config.ARGB_8888)));
    }

    public void stopLocalPreview() {
        boolean before = videoOn();
        localView = null;
        videoChanged(before);
    }

    public void muteLocalVideo(int streamType, boolean mute) {
        boolean before = videoOn();
        videoMuted = mute;
        videoChanged(before);
    }

    public void startLocalAudio(int quality) {
        boolean before = audioOn();
        audioStarted = true;
        audioChanged(before);
    }

    public void stopLocalAudio() {
        boolean before = audioOn();
        audioStarted = false;
        audioChanged(before);
    }

    public void muteLocalAudio(boolean mute) {
        boolean before = audioOn();
        audioMuted = mute;
        audioChanged(before);
    }

    public void startRemoteView(String userId, int streamType, TXCloudVideoView view) {
        if (view != null) {
            remoteViews.put(userId, view);
        }
    }

    public void stopRemoteView(String userId, int streamType) {
        remoteViews.remove(userId);
    }

    public void stopAllRemoteView() {
        remoteViews.clear();
    }

    public void setRemoteRenderParams(String userId, int streamType, TRTCCloudDef.TRTCRenderParams params) {
    }

    public void setLocalViewFillMode(int mode) {
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
    }

    public TXBeautyManager getBeautyManager() {
        return beautyManager;
    }

    public TXDeviceManager getDeviceManager() {
        return deviceManager;
    }

    public void setGSensorMode(int mode) {
    }

    /** Records into params.filePath; with no camera or microphone the file holds only the time recorded. */
    public void startLocalRecording(TRTCCloudDef.TRTCLocalRecordingParams params) {
        recordingPath = params.filePath;
        recordingStart = android.os.SystemClock.uptimeMillis();
    }

    public void stopLocalRecording() {
        if (recordingPath == null) {
            return;
        }
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(recordingPath)) {
            out.write(("recorded " + (android.os.SystemClock.uptimeMillis() - recordingStart) + " ms").getBytes());
        } catch (java.io.IOException ignored) {
            // the file it was given cannot be written: nothing is recorded
        }
        recordingPath = null;
    }

    public void enableCustomVideoCapture(int streamType, boolean enable) {
    }

    public void sendCustomVideoData(int streamType, TRTCCloudDef.TRTCVideoFrame frame) {
    }

    public int setLocalVideoRenderListener(int pixelFormat, int bufferType,
            TRTCCloudListener.TRTCVideoRenderListener listener) {
        return 0;
    }

    public void stopPublishing() {
    }

    private boolean videoOn() {
        return localView != null && !videoMuted;
    }

    private boolean audioOn() {
        return audioStarted && !audioMuted;
    }

    private void videoChanged(boolean before) {
        tellMates(before, videoOn(), true);
    }

    private void audioChanged(boolean before) {
        tellMates(before, audioOn(), false);
    }

    /** Tells the room's other members that this member's camera (or microphone) went on or off. */
    private void tellMates(boolean before, boolean now, boolean video) {
        if (now == before) {
            return;
        }
        String id = userId;
        for (TRTCCloud other : roomMates()) {
            onMain(() -> {
                for (TRTCCloudListener l : other.listeners()) {
                    if (video) {
                        l.onUserVideoAvailable(id, now);
                    } else {
                        l.onUserAudioAvailable(id, now);
                    }
                }
            });
        }
    }

    /** Tells this member that other is in its room, with other's camera and microphone state. */
    private void tellEntered(TRTCCloud other) {
        String id = other.userId;
        boolean video = other.videoOn();
        boolean audio = other.audioOn();
        onMain(() -> {
            for (TRTCCloudListener l : listeners()) {
                l.onRemoteUserEnterRoom(id);
                if (video) {
                    l.onUserVideoAvailable(id, true);
                }
                if (audio) {
                    l.onUserAudioAvailable(id, true);
                }
            }
        });
    }

    private List<TRTCCloud> roomMates() {
        synchronized (ROOMS) {
            List<TRTCCloud> mates = new ArrayList<>();
            if (room != null) {
                for (TRTCCloud c : ROOMS.get(room).values()) {
                    if (c != this) {
                        mates.add(c);
                    }
                }
            }
            return mates;
        }
    }

    private List<TRTCCloudListener> listeners() {
        List<TRTCCloudListener> all = new ArrayList<>(listeners);
        if (listener != null) {
            all.add(0, listener);
        }
        return all;
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
