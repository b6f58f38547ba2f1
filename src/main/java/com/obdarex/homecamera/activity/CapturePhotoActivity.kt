/*
 * Shows a live camera preview and saves a still photo from it. Once permissions are granted,
 * initTrtc connects CameraCapture's texture frames to TRTC as custom video, and LocalVideoRenderer
 * draws the frames into a TextureView added to the preview. Two placeholder views together take
 * the screen height minus the screen width. Tapping capture crops the preview bitmap with the same
 * top offset as the upper placeholder, saves it, and returns the file path to the caller.
 * onDestroy releases the capture, the renderer and the shared TRTC instance.
 */
package com.obdarex.homecamera.activity

import android.Manifest
import android.app.Activity
import android.opengl.EGLContext
import android.text.TextUtils
import android.view.TextureView
import android.view.View
import com.obdarex.cameralib.CameraManager
import com.obdarex.cameralib.capture.CameraCapture
import com.obdarex.cameralib.capture.LocalVideoRenderer
import com.obdarex.cameralib.util.CameraConfig
import com.obdarex.cameralib.util.MediaFileUtils
import com.obdarex.common.util.DimenUtils
import com.obdarex.common.util.Logger
import com.obdarex.homecamera.R
import com.tencent.liteav.basic.UserModelManager
import com.tencent.rtmp.ui.TXCloudVideoView
import com.tencent.trtc.TRTCCloud
import com.tencent.trtc.TRTCCloudDef

class CapturePhotoActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_capture_photo

    private var previewView: TXCloudVideoView? = null
    private var trtcCloud: TRTCCloud? = null
    private var cameraCapture: CameraCapture? = null
    private var frameRenderer: LocalVideoRenderer? = null
    private var textureView: TextureView? = null

    /**
     * These defaults are overwritten in initViews with the screen size and a 140dp title bar.
     */
    private var previewWidth = 540
    private var previewHeight = 960
    private var titleBarHeight = 100
    /**
     * Given to CameraCapture in initTrtc. It passes each frame's EGL context, texture id and size
     * on to pushTextureFrame.
     */
    private val frameCallback = CameraCapture.FrameCallback {
            sharedContext: EGLContext?, textureId: Int, width: Int, height: Int ->
        pushTextureFrame(sharedContext, textureId, width, height)
    }

    override fun initViews() {
        super.initViews()
        setClickListenersById(R.id.switch_camera_iv, R.id.capture_iv, R.id.trtc_local_view)
        previewWidth = CameraConfig.getScreenWidth(this)
        previewHeight = CameraConfig.getScreenHeight(this)
        // The real sizes replace the defaults before the placeholders are measured out below.
        titleBarHeight = DimenUtils.dpToPx(140f)
        // The result arrives in onPermissionsGranted or onPermissionsDenied, so TRTC is set up
        // only after a grant.
        checkCameraPermissions(
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET
        ) //权限校验
        findViewCached(R.id.placeholder_1)?.run {
            layoutParams.width = previewWidth
            // Example: a 1080x2340 screen at density 3 gives a 420px title bar, so the height is
            // (2340-420-1080)/2 = 420.
            layoutParams.height = (previewHeight - titleBarHeight - previewWidth) / 2
        }
        findViewCached(R.id.placeholder_2)?.run {
            layoutParams.run {
                width = previewWidth
                // Adds the title bar height to the upper gap, so for the same screen this is 840.
                // The two placeholders then add up to 2340-1080.
                height = (previewHeight - titleBarHeight - previewWidth) / 2 + titleBarHeight
            }
        }
    }

    /**
     * Doesn't call super, so the base move to MainActivity never happens here; only TRTC is
     * started.
     */
    override fun onPermissionsGranted() {
        initTrtc()
    }

    private fun initTrtc() {
        previewView = findViewById(R.id.trtc_local_view)
        trtcCloud = TRTCCloud.sharedInstance(applicationContext)
        cameraCapture = CameraCapture()
        val model = UserModelManager.getInstance().userModel
        val params = TRTCCloudDef.TRTCParams()
        params.sdkAppId = SDK_APP_ID
        // When the stored user id is empty, a fixed numeric id is used, so enterRoom and the
        // renderer both get a non-empty id.
        params.userId = if (TextUtils.isEmpty(model.userId)) "2147483647" else model.userId
        frameRenderer = LocalVideoRenderer(params.userId, 0) //用于回传截图
        Logger.debugLog("我的userid:" + params.userId)
        params.userSig = model.userSig
        params.role = TRTCCloudDef.TRTCRoleAnchor
        /*视频编码参数-主路*/
        val encParam = TRTCCloudDef.TRTCVideoEncParam()
        encParam.videoResolutionMode = TRTCCloudDef.TRTC_VIDEO_RESOLUTION_MODE_PORTRAIT
        // The encoder parameters are set before entering the room, and only the resolution mode
        // differs from a fresh TRTCVideoEncParam.
        trtcCloud?.setVideoEncoderParam(encParam)
        trtcCloud?.run {
            enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_LIVE)
            enableCustomVideoCapture(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, true) //需先启用自定义采集才能成功抛帧
            // The frame callback is attached only after custom capture is enabled, as the note on
            // the line above requires.
            cameraCapture?.setFrameCallback(frameCallback)
            setLocalVideoRenderListener(TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_Texture_2D, //指定截图的回调格式
                TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_TEXTURE, frameRenderer)
            muteLocalAudio(true) //闭麦即可
        }
        textureView = TextureView(this)
        previewView?.addVideoView(textureView) //与显示窗口绑定
        // The preview shows this same TextureView, and the renderer draws into it.
        frameRenderer?.setVideoView(textureView)
        trtcCloud?.stopPublishing()
        // Restarts the camera 300 ms later, once the room, the capture and the renderer are all
        // wired up.
        postDelayed(Runnable { restartCamera() }, 300L)
    }

    override fun onPermissionsDenied(permissions: Array<String>, grantResults: IntArray) {
        showToast("需要获取相机权限拍照")
        // A denial closes the screen without setting a result.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseTrtc()
    }

    private fun releaseTrtc() {
        // Capture and renderer are released before leaving the room. The field is cleared before
        // the shared instance is destroyed, so pushTextureFrame can no longer reach it.
        cameraCapture?.release()
        frameRenderer?.release()
        trtcCloud?.run {
            stopAllRemoteView()
            exitRoom()
            setListener(null)
        }
        trtcCloud = null
        TRTCCloud.destroySharedInstance()
    }

    override fun onClick(view: View) {
        super.onClick(view)
        when (view.id) {
            R.id.switch_camera_iv -> cameraCapture?.switchCamera()
            R.id.capture_iv -> {
                previewView?.run {
                    // Crops with the screen width, the screen height and the upper placeholder's
                    // offset, then saves the photo under a name built from "avatar_" and the
                    // current time.
                    val photoPath: String? = MediaFileUtils.savePhoto(
                        MediaFileUtils.cropBitmap(
                            videoView.bitmap, previewWidth, previewHeight, (previewHeight - previewWidth - titleBarHeight) / 2),
                        "avatar_" + System.currentTimeMillis() + ".jpg")
                    Logger.debug("拍照文件为：$photoPath")
                    // An empty or null path means the save failed; the screen stays open so the
                    // user can try again.
                    if (TextUtils.isEmpty(photoPath)) {
                        showToast("照片保存失败：$photoPath")
                        return
                    }
                    // The path goes back under the photoPath extra of the intent that launched
                    // this activity.
                    intent.putExtra("photoPath", photoPath)
                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
            // Tapping the preview restarts the camera.
            R.id.trtc_local_view -> restartCamera()
        }
    }

    /**
     * 将相机采集的纹理帧作为自定义视频数据推送到 TRTC
     */
    private fun pushTextureFrame(sharedContext: EGLContext?, textureId: Int, width: Int, height: Int) {
        val videoFrame = TRTCCloudDef.TRTCVideoFrame()
        videoFrame.texture = TRTCCloudDef.TRTCTexture()
        videoFrame.texture.textureId = textureId
        // The shared EGL context goes with the texture id so TRTC can reach the texture; the pixel
        // format and buffer type match the local render listener's.
        videoFrame.texture.eglContext14 = sharedContext
        videoFrame.width = width
        videoFrame.height = height
        videoFrame.pixelFormat = TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_Texture_2D
        videoFrame.bufferType = TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_TEXTURE
        trtcCloud?.sendCustomVideoData(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG, videoFrame)
    }

    private companion object {
        /* 替换为 TRTC 控制台中的 SDKAppID */
        private const val SDK_APP_ID = 0

        /**
         * Restarts the shared CameraManager; it runs once after setup and again on each preview
         * tap.
         */
        private fun restartCamera() {
            CameraManager.getInstance().restart()
        }
    }
}
