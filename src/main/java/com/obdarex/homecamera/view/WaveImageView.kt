/*
 * A press-and-hold voice button: the view draws its image cropped to a centred circle, with two
 * expanding filled rings behind it whose radii come from ValueAnimators. A touch down starts an
 * AMR-NB MediaRecorder and switches the ring colours. A touch up either sends the clip or, if the
 * finger has moved far enough upward, cancels it and deletes the file. While recording, a
 * background RecordThread polls every 500 ms and ends the recording once the maximum length is
 * passed. A finished clip is measured with a MediaPlayer and passed to RecordListener, which also
 * receives every prompt text.
 */
package com.obdarex.homecamera.view

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ImageView
import android.widget.Toast
import com.obdarex.common.activity.CommonActivity
import com.obdarex.common.util.DimenUtils
import com.obdarex.common.util.Logger
import com.obdarex.homecamera.R
import com.obdarex.homecamera.util.VoicePlayer
import java.io.File

class WaveImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {

    /**
     * Set by the caller. While it is false, a touch down shows a message about microphone
     * permission and records nothing.
     */
    var permissionGranted: Boolean = false
    private var shader: BitmapShader? = null
    private var paint: Paint? = null
    /**
     * Taken from the ImageView's drawable on the first draw where it is still null. The shader is
     * built once from it.
     */
    var mDrawable: Drawable? = null
    var outerAnimator: ValueAnimator? = null
    var innerAnimator: ValueAnimator? = null
    private var enabled: Boolean = true
    private var startY: Float = 0f
    private var listener: RecordListener? = null
    /**
     * Volatile because RecordThread reads it while the main thread replaces or clears it.
     */
    @Volatile
    private var recorder: MediaRecorder? = null
    /**
     * Where the next clip is written. The name carries a millisecond timestamp, and updateFilePath
     * replaces it after each finish or cancel.
     */
    private var filePath: String =
        getContext().filesDir.toString() + "/voice_" + System.currentTimeMillis() + ".amr"
    private var recording: Boolean = true
    private var recordStartTime: Long = 0
    /**
     * Index 0 is the outer ring's radius and index 1 the inner ring's. Each animator start appends
     * one entry, but onDraw reads only the first two.
     */
    private val radii = mutableListOf<Int>()
    /**
     * The time in milliseconds for one ring to grow from the picture's edge to the view's edge.
     */
    private var duration: Int = 1500
    @Volatile
    private var stopped: Boolean = false
    /**
     * Both limits are in milliseconds. finishRecord deletes clips shorter than minDuration, and
     * RecordThread ends any recording that runs past maxDuration.
     */
    private val minDuration = 1000
    private val maxDuration = 60 * 1000
    private var moveDistance = 0
    /**
     * Negative because moving upward lowers y. For example, at a density of 3 this is -150 px, so
     * a touch that starts at y=400 and is released at y=200 gives -200 and cancels.
     */
    private var cancelOffset: Int = -DimenUtils.dpToPx(50f)
    private var tint: ColorStateList? = ColorStateList.valueOf(Color.YELLOW)
    private val startColors = arrayListOf(Color.parseColor("#FFF9EA"), Color.parseColor("#FEECBB"))
    private val recordColors = arrayListOf(Color.parseColor("#DDDDDD"), Color.parseColor("#999999"))
    /**
     * Holds the [outer, inner] fill colours. beginRecord swaps it to recordColors, and stopWaves
     * restores startColors.
     */
    private var currColors: ArrayList<Int> = startColors
    private var circleWidth = 0
    private var circleHeight = 0
    private var useMP3 = false

    /**
     * Reads the styled attributes, falling back to a 50 px circle, yellow tint and 1500 ms period.
     * The TypedArray must be recycled once it has been read.
     */
    init {
        val array =
            context.obtainStyledAttributes(attrs, R.styleable.WaveImageView, defStyleAttr, 0)
        circleWidth = array.getDimensionPixelSize(R.styleable.WaveImageView_circle_width, 50)
        circleHeight = array.getDimensionPixelSize(R.styleable.WaveImageView_circle_height, 50)
        tint = array.getColorStateList(R.styleable.WaveImageView_circle_tint)
        enabled = array.getBoolean(R.styleable.WaveImageView_enabled, true)
        duration = array.getInt(R.styleable.WaveImageView_duration, 1500)
        if (tint == null) {
            tint = ColorStateList.valueOf(Color.YELLOW)
        }
        array.recycle()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
    }

    /**
     * Cancels both animators so their update listeners stop invalidating a view that is no longer
     * attached.
     */
    override fun onDetachedFromWindow() {
        outerAnimator?.let {
            it.cancel()
            outerAnimator = null
        }
        innerAnimator?.let {
            it.cancel()
            innerAnimator = null
        }
        super.onDetachedFromWindow()
    }

    /**
     * Paints from back to front: the outer ring, the inner ring, then the image circle with radius
     * circleWidth/2 on top.
     */
    override fun onDraw(canvas: Canvas) {
        if (mDrawable == null) {
            mDrawable = drawable
        }

        if (mDrawable == null) {
            return
        }

        //如果没画过就画
        if (shader == null) {
            initShader()
            initPaint()
        }
        val viewWidth = width
        val viewHeight = height
        val centerX = (viewWidth / 2).toFloat()
        val centerY = (viewHeight / 2).toFloat()
        if (radii.size > 0) {
            //填充外层圆：
            val outerPaint = Paint()
            outerPaint.style = Paint.Style.FILL
            outerPaint.isAntiAlias = true
            outerPaint.color = currColors[0]
            canvas.drawCircle(centerX, centerY, radii[0].toFloat(), outerPaint)
        }
        if (radii.size > 1) {
            //填充内层圆：
            val innerPaint = Paint()
            innerPaint.style = Paint.Style.FILL
            innerPaint.isAntiAlias = true
            innerPaint.color = currColors[1]
            canvas.drawCircle(centerX, centerY, radii[1].toFloat(), innerPaint)
        }

        val radius = (circleWidth / 2).toFloat()
        canvas.drawCircle(
            centerX,
            centerY,
            radius, paint!!
        )

    }

    /**
     * The cast means a drawable that is not a BitmapDrawable throws ClassCastException. The bitmap
     * is scaled to the circle size and shifted to the view centre; for a 300 px wide view and a
     * 100 px circle, the shift is 100 px.
     */
    private fun initShader() {
        val sourceBitmap = (mDrawable as BitmapDrawable).bitmap
        val newBitmap = Bitmap.createScaledBitmap(sourceBitmap, circleWidth, circleHeight, false)
        shader = BitmapShader(newBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val matrix = Matrix()
        matrix.set(null)
        matrix.postTranslate(((width - circleWidth) / 2).toFloat(), ((height - circleHeight) / 2).toFloat())
        shader?.setLocalMatrix(matrix)

    }

    /**
     * Filling a circle with a paint that carries the bitmap shader crops the picture to that
     * circle.
     */
    private fun initPaint() {
        paint = Paint()
        paint!!.isAntiAlias = true
        paint!!.style = Paint.Style.FILL
        paint!!.shader = shader
    }

    /**
     * The inner ring starts 500 ms after the outer one, so the two pulses are staggered.
     */
    fun startWaves() {
        post { startOuterAnimator() }
        postDelayed({ startInnerAnimator() }, 500L)
    }

    /**
     * Despite the name, this resets the waves: both animators are dropped, the idle colours are
     * restored and the idle waves restart.
     */
    fun stopWaves() {
        post {
            outerAnimator?.end()
            outerAnimator?.cancel()
            outerAnimator = null
            innerAnimator?.end()
            innerAnimator?.cancel()
            innerAnimator = null
            postInvalidate()
            // 恢复默认颜色的波纹
            currColors = startColors
            startWaves()
        }
    }

    private fun startOuterAnimator() {
        radii.add(0)
        Logger.debug("image w:" + circleWidth + " " + width)
        // The ring grows from the picture's radius to half the view width. For example,
        // circleWidth 100 and width 300 animate from 50 to 150.
        val anim = ValueAnimator.ofInt(circleWidth / 2, width / 2)
        anim.duration = duration.toLong()
        anim.repeatCount = ValueAnimator.INFINITE//infinity loop anim,for simple
        anim.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            radii[0] = value
            postInvalidate()

        }
        anim.start()
        // A later start (a recording, or the idle waves again) replaces a ring that may still run.
        outerAnimator?.cancel()
        outerAnimator = anim
    }

    private fun startInnerAnimator() {
        radii.add(0)
        val anim = ValueAnimator.ofInt(circleWidth / 2, width / 2)
        anim.duration = duration.toLong()
        anim.repeatCount = ValueAnimator.INFINITE
        anim.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            radii[1] = value
            postInvalidate()
        }
        anim.start()
        innerAnimator?.cancel()
        innerAnimator = anim
    }

    fun setOnFinishedRecordListener(listener: RecordListener?) {
        this.listener = listener
    }

    /**
     * moveDistance is recomputed, and the send-or-cancel tip re-sent, on every event before the
     * action is handled. Returning true keeps the rest of the gesture coming to this view.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        moveDistance = (event.y - startY).toInt()
        if (permissionGranted) {
            if (moveDistance < 0 && moveDistance < cancelOffset) {
                dispatchTips("松开 取消发送")
            } else {
                dispatchTips("松开 发送")
            }
        } else {
            dispatchTips("长按 说话")
        }
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                startY = event.y
                VoicePlayer.release()
                if (permissionGranted) {
                    beginRecord()
                } else {
                    showMessage("需要麦克风权限")
                }
            }
            // A cancelled gesture is treated like a release, so it also sends the clip unless the
            // finger is past cancelOffset.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (permissionGranted) {
                    if (moveDistance < 0 && moveDistance < cancelOffset) {
                        cancelRecord()
                    } else {
                        finishRecord()
                    }
                }
            }
        }
        return true
    }

    /**
     * On success, the recording colours are applied and the waves restart. On failure, stopWaves
     * puts the idle waves back.
     */
    private fun beginRecord() {
        dispatchTips("松开 发送")
        if (startRecording()) {
            currColors = recordColors
            startWaves()
        } else {
            stopWaves()
        }
    }

    fun setUseMP3(use: Boolean) {
        useMP3 = false//默认wav
    }


    /**
     * RecordThread can call this method, so it re-posts itself to the main looper first. The
     * elapsed time is taken before stopping, and the old path is kept in a local variable because
     * updateFilePath then moves filePath on.
     */
    private fun finishRecord() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            post { finishRecord() }
            return
        }
        val actualRecordDuration = System.currentTimeMillis() - recordStartTime
        stopped = true
        val path = filePath
        //移除检测
        val file = File(path)
        stopRecording()

        if (!file.exists()) {
            return
        }
        updateFilePath()
        // For example, a release after 800 ms falls under minDuration, so that file is deleted and
        // the listener gets only the tip.
        if (actualRecordDuration < minDuration) {
            showMessage("录音时间太短")
            dispatchTips("录音时间太短")
            file.delete()
            return
        }
        val mp = MediaPlayer()
        try {
            mp.setDataSource(path)
            mp.prepare()
            mp.duration
        } catch (e: Exception) {
        }
        // The player only measures the clip, so it is released once its length is read.
        val millis = mp.duration
        mp.release()
        val recordListener = listener ?: return

        if (!useMP3) {
            // Integer division truncates the length, so a clip of 2700 ms is reported as 2
            // seconds.
            recordListener.onRecordFinished(path, millis / 1000)
            updateFilePath()
        }
    }

    private fun updateFilePath() {
        filePath = context.filesDir.toString() + "/voice_" + System.currentTimeMillis() + ".wav"
    }

    /**
     * The recorder is stopped before the delete so that it has let go of the file.
     */
    private fun cancelRecord() {
        stopRecording()
        val file = File(filePath)
        file.delete()
        updateFilePath()

    }

    /**
     * MediaRecorder needs this order: source, format, encoder, output file, prepare, start. An
     * existing recorder is reset and reused. A failed prepare or start releases it, clears the
     * field, shows the error and returns false.
     */
    private fun startRecording(): Boolean {
        if (recorder != null) {
            recorder?.reset()
        } else {
            recorder = MediaRecorder()
        }
        recorder?.let {
            it.setAudioSource(MediaRecorder.AudioSource.MIC)
            it.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
            it.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
            val file = File(filePath)
            it.setOutputFile(filePath)
            try {
                it.prepare()
                it.start()
                recordStartTime = System.currentTimeMillis()
            } catch (e: Exception) {
                e.printStackTrace()
                it.release()
                recorder = null
                showMessage("录音启动失败[${e.message}]")
                return false
            }
        }
        // The flag must be true before the thread starts, or its loop exits at once.
        recording = true
        recordThread = RecordThread()
        recordThread!!.start()
        return true
    }

    /**
     * Routes the message through CommonActivity.showToast when the context is that activity, and
     * otherwise uses a plain short Toast.
     */
    private fun showMessage(msg: String?) {
        if (context is CommonActivity) {
            (context as CommonActivity).showToast(msg.toString())
        } else {
            Toast.makeText(getContext(), msg.toString(), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Clearing recording lets RecordThread's loop end on its next check. MediaRecorder.stop throws
     * a RuntimeException when no valid audio was captured, which the catch absorbs.
     */
    private fun stopRecording() {
        recording = false
        recordThread = null
        dispatchTips("长按 说话")
        if (recorder != null) {
            try {
                recorder?.let {
                    it.stop()
                    it.reset()
                    it.release()
                }
                recorder = null
            } catch (e: RuntimeException) {
                e.printStackTrace()
            }
        }
        stopWaves()
    }

    private fun logVolume(vol: Int) {
        Logger.debug("音量：$vol")

    }


    /**
     * Only the latest polling thread is referenced. Dropping the reference does not stop the
     * thread; its loop condition does.
     */
    private var recordThread: RecordThread? = null

    // 录音期间每500毫秒检查音量和剩余时长，超时自动结束录音
    private inner class RecordThread : Thread() {

        override fun run() {
            while (recording && recorder != null) {
                if (!recording) {
                    return
                }
                // The amplitude is scaled by 1/35 and capped at 200; for example, 3500 gives 100,
                // and 7000 or more gives 200. A release that lands between the check above and this
                // read leaves a stopped or released recorder, which throws and ends the polling.
                val amplitude = try { recorder?.maxAmplitude ?: 0 } catch (e: RuntimeException) { break }
                var volume = 200.coerceAtMost(amplitude / 35)

                // This local duration is the elapsed recording time in milliseconds and hides the
                // animation field of the same name.
                val duration = System.currentTimeMillis() - recordStartTime
                // finishRecord posts itself to the main thread, and the loop stops polling.
                if (duration > maxDuration) {
                    finishRecord()
                    break
                }
                // Whole seconds left. At 52,300 ms elapsed this gives 7, so a countdown tip is
                // sent during the last 10 seconds and the volume is logged before that.
                val remains = (maxDuration - duration) / 1000
                if (remains < 10) {
                    dispatchTips(remains.toString() + "秒后将结束录音")
                } else {
                    logVolume(volume)
                }

                try {
                    Thread.sleep(500)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * Can run on RecordThread, so onTips is not guaranteed to be called on the main thread.
     */
    private fun dispatchTips(tips: String) {
        Logger.debug("tips: $tips")
        listener?.onTips(tips)
    }

    /**
     * onTips receives prompt text for the user. onRecordFinished receives the file path and the
     * length in whole seconds.
     */
    interface RecordListener {
        fun onTips(tips: String)
        /**
         * @param filePath 录音文件路径
         * @param duration 录音长度，单位为秒
         */
        fun onRecordFinished(filePath: String, duration: Int)
    }

    companion object
}
