/*
 * Looping video player for a URL passed in an intent extra. initViews builds a
 * StandardVideoController with prepare, complete, error, bottom-control and gesture components. It
 * then attaches the controller to the VideoView, sets the URL and starts playback. The lifecycle
 * callbacks resume, pause and release that same player, and Back is offered to the player first.
 */
package com.obdarex.homecamera.activity

import com.dueeeke.videocontroller.StandardVideoController
import com.dueeeke.videocontroller.component.CompleteView
import com.dueeeke.videocontroller.component.ErrorView
import com.dueeeke.videocontroller.component.GestureView
import com.dueeeke.videocontroller.component.PrepareView
import com.dueeeke.videocontroller.component.VodControlView
import com.dueeeke.videoplayer.player.VideoView
import com.obdarex.homecamera.R

class VideoPreviewActivity() : BaseActivity() {

    /**
     * Nullable because it is only assigned in initViews; every lifecycle method checks it before
     * use.
     */
    private var videoView: VideoView<*>? = null
    override fun getLayoutId(): Int {
        return R.layout.activity_video_preview
    }

    override fun initViews() {
        super.initViews()
        videoView = findViewById<VideoView<*>>(R.id.video_preview_player)
        //创建控制器
        val controller: StandardVideoController = StandardVideoController(this)
        // Lets the controller react to device orientation changes.
        controller.setEnableOrientation(true)
        val prepareView: PrepareView = PrepareView(this) //准备播放界面
        controller?.addControlComponent(prepareView)
        controller?.addControlComponent(CompleteView(this)) //自动完成播放界面
        controller?.addControlComponent((ErrorView(this))) //错误界面

        // 控制器底部布局
        controller?.addControlComponent(VodControlView(this))

        //手势控制控制布局，快进和音量、亮度调节
        controller?.addControlComponent(GestureView(this))

        // Controller and URL are set on the view before start() is called.
        videoView?.let { it ->
            it.setVideoController(controller)
            // If the extra is absent, getStringExtra returns null and that null is what setUrl
            // receives.
            it.setUrl(intent.getStringExtra(VideoPreviewActivity.VIDEO_PREVIEW_PATH))
            it.setLooping(true)
            it.start()
        }
    }

    override fun onResume() {
        super.onResume()
        if (videoView != null) {
            videoView?.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (videoView != null) {
            videoView?.pause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (videoView != null) {
            videoView?.release()
        }
    }

    override fun onBackPressed() {
        // Back closes the activity only when there is no player or its onBackPressed() returns
        // false. Otherwise the player takes the press.
        if (videoView == null || !videoView!!.onBackPressed()) {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * Extra key for the video URL. Because it is private, a caller starting this screen has to
         * use the same literal string.
         */
        private const val VIDEO_PREVIEW_PATH = "video_preview_path"
    }
}
