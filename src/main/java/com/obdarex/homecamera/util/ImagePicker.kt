/*
 * Configures PictureSelector for a single image from the camera or the gallery, with
 * AspectCompressEngine as its compressor. The engine decodes each chosen Uri, centre-crops it to
 * the ratio x / y and writes a JPEG in the cache directory, whose path becomes the compressed
 * path. handleResult should then run on the result, so items the engine gave null for fall back to
 * their own path. The feed's picker reuses the engine with no ratio, and the video thumbnail
 * listener writes through the same saveJpeg.
 */
package com.obdarex.homecamera.util

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.luck.picture.lib.engine.CompressFileEngine
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.luck.picture.lib.interfaces.OnVideoThumbnailEventListener
import com.luck.picture.lib.style.PictureSelectorStyle
import com.obdarex.common.util.AppContext
import com.obdarex.homecamera.R
import androidx.core.content.ContextCompat
import com.luck.pictureselector.CoilImageEngine
import com.obdarex.common.util.Logger
import java.io.File
import java.io.FileOutputStream

/**
 * Takes or picks one image, cut to the x:y aspect around its centre and saved as a JPEG; callers
 * read the result's compressPath. Also the engines of the feed's own picker.
 */
object ImagePicker {

    /**
     * Only the ratio x / y is used; for example, 4 and 3 give 1.333.
     */
    fun openCamera(activity: Activity, x: Float, y: Float, listener: OnResultCallbackListener<LocalMedia>) {
        PictureSelector.create(activity)
            .openCamera(SelectMimeType.ofImage())
            .setCompressEngine(AspectCompressEngine(x / y))
            .forResult(listener)
    }

    fun openGallery(activity: Activity, x: Float, y: Float, listener: OnResultCallbackListener<LocalMedia>) {
        PictureSelector.create(activity)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(CoilImageEngine())
            .setSelectionMode(SelectModeConfig.SINGLE)
            .setMaxSelectNum(1)
            .setCompressEngine(AspectCompressEngine(x / y))
            .forResult(listener)
    }

    /**
     * An item the engine could not convert keeps its own file as compressPath, so callers always
     * have a path to upload.
     */
    fun handleResult(result: ArrayList<LocalMedia>?) {
        result?.forEach { media ->
            if (media.compressPath.isNullOrEmpty()) {
                // Prefers realPath, then path.
                media.compressPath = media.realPath ?: media.path
            }
            Logger.debug("picked ${media.path} -> ${media.compressPath}")
        }
    }

    /** Photos picked for a feed are saved again as JPEG, uncut. */
    fun getCompressEngine(): CompressFileEngine = AspectCompressEngine(null)

    /** A video's first frame, saved as a JPEG, becomes its thumbnail (the feed's video cover). */
    fun getVideoThumbnailListener(): OnVideoThumbnailEventListener = OnVideoThumbnailEventListener { context, videoPath, call ->
        val retriever = MediaMetadataRetriever()
        val frame = try {
            // content: URIs are opened through the context; anything else is treated as a file
            // path.
            if (videoPath.startsWith("content:")) retriever.setDataSource(context, Uri.parse(videoPath)) else retriever.setDataSource(videoPath)
            retriever.frameAtTime
        } catch (e: Exception) {
            // On any failure the frame is null and the callback gets a null path; the retriever is
            // released either way.
            null
        } finally {
            retriever.release()
        }
        call.onCallback(videoPath, frame?.let { saveJpeg(context, it).absolutePath })
    }

    /** The album's title bar in the app colour. */
    fun applyStyle(style: PictureSelectorStyle) {
        // Without an application context the style is left unchanged.
        AppContext.application?.let { style.titleBarStyle.titleBackgroundColor = ContextCompat.getColor(it, R.color.commonColor) }
    }

    private class AspectCompressEngine(private val ratio: Float?) : CompressFileEngine {
        override fun onStartCompress(
            context: Context,
            source: ArrayList<Uri>,
            call: com.luck.picture.lib.interfaces.OnKeyValueResultCallbackListener
        ) {
            // Each source gets exactly one callback, keyed by its Uri string; a null value leaves
            // the picked file in place.
            source.forEach { uri ->
                call.onCallback(uri.toString(), cropToAspect(context, uri, ratio)?.absolutePath)
            }
        }
    }

    /**
     * Returns null when the image can't be read, so the picker keeps the original. A null ratio
     * keeps the whole image.
     */
    private fun cropToAspect(context: Context, uri: Uri, ratio: Float?): File? {
        // With no scheme or a file scheme the file is read straight from its path; other schemes
        // go through the content resolver. A failed decode or a null stream returns null.
        val bitmap = (if (uri.scheme == null || uri.scheme == "file") BitmapFactory.decodeFile(uri.path)
            else context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) })
            ?: return null
        if (ratio == null) return saveJpeg(context, bitmap)
        var width = bitmap.width
        var height = bitmap.height
        // Keeps the full height or width and trims the other side. Example: 4000x3000 at ratio 1.0
        // trims the width to 3000, and the crop starts 500 px in. 3000x4000 at 16/9 keeps the
        // width because 3000 is not above 7111, so the height becomes 1687 and the crop starts
        // (4000-1687)/2 = 1156 px from the top.
        if (width > height * ratio) width = (height * ratio).toInt() else height = (width / ratio).toInt()
        return saveJpeg(context, Bitmap.createBitmap(bitmap, (bitmap.width - width) / 2, (bitmap.height - height) / 2, width, height))
    }

    private fun saveJpeg(context: Context, bitmap: Bitmap): File {
        // nanoTime in the name keeps files from successive calls apart; the files stay in the
        // cache directory.
        val out = File(context.cacheDir, "pick_${System.nanoTime()}.jpg")
        // JPEG quality 85; use closes the stream even if compress throws.
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 85, it) }
        return out
    }
}
