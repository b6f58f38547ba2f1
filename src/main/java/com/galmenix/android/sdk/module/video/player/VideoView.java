/*
 * Frame that hosts a black container and a VideoTextureView and drives a PlayerEngine through
 * them. Callers set the url, mute flag, auto play and start listener, then call start(), which
 * creates the engine with this view as its observer and adds the texture view to the container.
 * When the texture becomes available, attachSurface gives the engine the url and a Surface and
 * prepares it; engine callbacks then resume playback if auto play is on, notify the start
 * listener, and pass the video size to the texture view. release frees the engine, surface and
 * texture.
 */
package com.galmenix.android.sdk.module.video.player;

import android.content.Context;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

public class VideoView extends FrameLayout implements PlaybackCallback.PlaybackObserver {
    private Context context;
    private String url;
    private boolean autoPlay;
    /**
     * Held across detach and reattach of the texture view, so the same texture keeps receiving
     * frames.
     */
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private PlayerEngine engine;
    private VideoTextureView textureView;
    private FrameLayout container;
    private StartPlayListener startPlayListener;
    private boolean muted = false;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initContainer();
    }

    private void initContainer() {
        container = new FrameLayout(context);
        container.setBackgroundColor(Color.BLACK);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(container, lp);
    }

    private void initEngine() {
        // The engine is created once; calling start() again reuses it until release().
        if (engine == null) {
            engine = new PlayerEngine(context);
            engine.setPlaybackObserver(this);
            engine.init();
        }

    }

    private void initTextureView() {
        if (textureView == null) {
            textureView = new VideoTextureView(context);
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
                    // The first available texture is stored and wired to the engine; later ones,
                    // such as after the view is re-added, are replaced by the stored texture so
                    // the engine keeps drawing to the same surface.
                    if (VideoView.this.surfaceTexture == null) {
                        VideoView.this.surfaceTexture = texture;
                        attachSurface();
                    } else {
                        textureView.setSurfaceTexture(VideoView.this.surfaceTexture);
                    }

                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
                    // Returning false while a texture is held tells TextureView not to release it,
                    // leaving that to release(); once the field is cleared, it returns true and
                    // the texture view frees it.
                    return VideoView.this.surfaceTexture == null;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture texture) {
                }
            });
        }

    }

    private void attachSurface() {
        engine.setDataSource(url, null);
        // The Surface wraps the held texture and is built once, then reused.
        if (surface == null) {
            surface = new Surface(surfaceTexture);
        }

        engine.setSurface(surface);
        // Volume is set only for mute; otherwise the engine keeps its default.
        if (muted) {
            engine.setVolume(0.0F, 0.0F);
        }

        // Prepared last, after the source and surface are set; readiness comes back through
        // onPlayerReady.
        engine.prepare();
    }

    private void addTextureViewToContainer() {
        // Removing first lets start() run again without adding the same child twice, which addView
        // would reject; index 0 places it beneath any other children.
        container.removeView(textureView);

        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        container.addView(textureView, 0, lp);
    }

    public VideoView enableAutoPlay() {
        autoPlay = true;
        return this;
    }

    public VideoView setUrl(String url) {
        this.url = url;
        return this;
    }

    public VideoView setMuted(boolean mute) {
        this.muted = mute;
        return this;
    }

    public VideoView setStartPlayListener(StartPlayListener listener) {
        startPlayListener = listener;
        return this;
    }

    public void start() {
        // The engine must exist before the texture listener can call attachSurface, which uses it.
        initEngine();
        initTextureView();
        addTextureViewToContainer();
    }

    public void pause() {
        if (engine != null) {
            engine.pause();
        }

    }

    public void resume() {
        if (engine != null) {
            engine.start();
        }

    }

    /**
     * Frees the engine first, then detaches the view, then releases the surface before its
     * texture. All three are nulled, so start() can begin again.
     */
    public void release() {
        if (engine != null) {
            engine.release();
            engine = null;
        }

        // Detaching may fire onSurfaceTextureDestroyed; surfaceTexture is still set at that point,
        // so the callback returns false and the texture is released below instead.
        container.removeView(textureView);
        if (surface != null) {
            surface.release();
            surface = null;
        }

        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }

    }

    @Override
    public void onPlayerReady() {
        if (autoPlay) {
            resume();
        }

    }

    @Override
    public void onPlaybackStarted() {
        if (startPlayListener != null) {
            startPlayListener.onStartPlay();
        }

    }

    @Override
    public void onPlaybackStopped() {
    }

    @Override
    public void onProgressChanged(int progress, int total) {
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        textureView.setVideoSize(width, height);
    }


    public interface StartPlayListener {
        void onStartPlay();
    }
}
