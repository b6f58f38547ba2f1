/*
 * Finds JPEG, PNG and MP4 files through the MediaStore and groups them by parent directory.
 * scanMedia runs an image query and a video query, which each build their own directory-to-list
 * map, and merges both into one insertion-ordered map. collectAllMedia flattens that map into a
 * single list sorted newest first. It then drops entries whose file is missing or smaller than
 * 10000 bytes. Every step logs details only when debug logging is enabled.
 */
package com.obdarex.homecamera.util

import android.content.ContentResolver
import android.content.Context
import android.provider.MediaStore
import com.obdarex.common.net.JsonUtil
import com.obdarex.common.util.Logger
import com.obdarex.homecamera.bean.MediaBean
import java.io.File

object MediaScanner {

    /**
     * 遍历设备上的图片、视频文件，按所在目录分组返回
     */
    fun scanMedia(context: Context): MutableMap<String, MutableList<MediaBean>> {
        // Keys keep the order in which they are first merged: directories from the image map come
        // first, then directories that hold only videos.
        val folderMap = LinkedHashMap<String, MutableList<MediaBean>>()
        val resolver = context.contentResolver

        // 查询设备上的图片
        queryImages(resolver)?.let { map ->
            mergeMediaMaps(folderMap, map)
        }
        // 查询设备上的视频
        queryVideos(resolver)?.let { map ->
            mergeMediaMaps(folderMap, map)
        }
        logMediaCounts(folderMap)
        return folderMap
    }

    /**
     * 合并两个媒体列表的映射关系
     *
     * 该方法接收两个参数：一个主映射（folderToList）和一个次映射（folderToListToMerge）。
     * 它的作用是将 folderToListToMerge 中的数据合并到 folderToList 中。
     * 如果 folderToList 已经包含了来自 folderToListToMerge 的某个键，则会将两个列表中的对应值合并。
     * 如果 folderToList 中没有该键，则会添加 folderToListToMerge 中的键值对。
     *
     * @param folderToList           主要的图片列表映射，将被合并的数据添加到此映射中。
     * @param folderToListToMerge    次要的图片列表映射，包含要合并到主映射中的数据。
     */
    private fun mergeMediaMaps(
        folderToList: MutableMap<String, MutableList<MediaBean>>,
        folderToListToMerge: Map<String, MutableList<MediaBean>>
    ) {
        // An existing key has the incoming list appended to it, so a directory holding both media
        // types lists its images before its videos. A new key gets the incoming list object
        // itself, not a copy. Example: images {"/a":[x]} merged with videos {"/a":[y],"/b":[z]}
        // gives {"/a":[x,y],"/b":[z]}.
        for ((key, value) in folderToListToMerge) {
            if (folderToList.containsKey(key)) {
                folderToListToMerge[key]?.let { mediaBeans ->
                    folderToList[key]?.addAll(mediaBeans)
                }
            } else {
                folderToList[key] = value
            }
        }
    }

    /**
     * 收集所有媒体文件
     */
    fun collectAllMedia(context: Context): List<MediaBean> {
        // 所有媒体文件列表
        val allMedia = mutableListOf<MediaBean>()
        // 图片、视频的映射表
        val map = scanMedia(context)
        // Flattens the lists in the map's key order. Only the sort below imposes a global order.
        for (entry in map.entries) {
            allMedia.addAll(entry.value) // 媒体文件列表
        }
        // The comparator compares m2 against m1, so newer date_modified values come first. Lists
        // with zero or one entry are left unsorted.
        if (allMedia.size > 1) {
            // 按修改时间倒序排列
            allMedia.sortWith { m1, m2 ->
                m2.date_modified.compareTo(m1.date_modified)
            }
        }
        // Walks from the end so that removing an entry does not shift indices that have not been
        // visited yet.
        var i = allMedia.size - 1
        while (i >= 0) {
            val media = allMedia[i]
            val file = File(media.path)
            // Uses the on-disk length, not the MediaStore size. A 9999-byte file, or a missing
            // file whose length reads as 0, is removed.
            if (!file.exists() || file.length() < 10000) { // 文件不存在或文件小于10000字节，直接删除
                allMedia.remove(media)
                logDebug("删除 " + JsonUtil.toJson(media))
            } else {
                logDebug(" " + JsonUtil.toJson(media))
            }
            i--
        }
        return allMedia
    }

    /**
     * 扫描出设备上的全部图片 包括.jpeg .png
     * 根据图片所在的父级目录分组，
     * (目录名称, List[目录下的子文件列表])
     */
    private fun queryImages(
        resolver: ContentResolver,
        page: Int = 0,
        perPage: Int = 1000
    ): HashMap<String, MutableList<MediaBean>> {
        val folderMap =
            HashMap<String, MutableList<MediaBean>>()
        val imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // Any exception here is logged, and the map filled so far is still returned.
        try {
            /*
                mime_type: 用户查询的图片文件
                date_modified: 查询出来的图片文件的排序规则
            */
            val imgCursor = resolver.query(
                imageUri,
                // 只查询jpeg和png的文件
                arrayOf(
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_MODIFIED
                ),
                "mime_type=? or mime_type=? ",
                arrayOf("image/jpeg", "image/png"),
                "${MediaStore.Images.Media.DATE_MODIFIED} desc"
            )
            // A null cursor throws at this point, and the catch below handles it.
            imgCursor!!
            logDebug("photos count: " + imgCursor.count)

            while (imgCursor.moveToNext()) {
                val id =
                    imgCursor.getInt(imgCursor.getColumnIndex(MediaStore.Images.Media._ID))
                val path =
                    imgCursor.getString(imgCursor.getColumnIndex(MediaStore.Images.Media.DATA))
                val size =
                    imgCursor.getLong(imgCursor.getColumnIndex(MediaStore.Images.Media.SIZE))
                val name =
                    imgCursor.getString(imgCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME))
                val dateModified =
                    imgCursor.getLong(imgCursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED))
                logDebug("size:$size path=$path  >>> $imgCursor")

                // 获取该图片的父路径名
                val parentFile = File(path).parentFile
                val parentName = parentFile.absolutePath
                // The first file in a directory creates that directory's list, and later files are
                // appended to it. Images are stored with a duration of 0.
                if (folderMap.containsKey(parentName)) { // 已经图片目录
                    folderMap[parentName]!!.add(
                        MediaBean(
                            MediaBean.TYPE.IMAGE,
                            path,
                            0,
                            size,
                            name,
                            dateModified
                        )
                    )
                } else { // 定义图片列表存储图片
                    val mediaBeans: MutableList<MediaBean> = ArrayList()
                    mediaBeans.add(
                        MediaBean(
                            MediaBean.TYPE.IMAGE, path, 0, size, name, dateModified
                        )
                    )
                    folderMap[parentName] = mediaBeans
                }
            }
            imgCursor.close()
        } catch (e: Exception) {
            Logger.printException(e)
        }
        logMediaCounts(folderMap)
        return folderMap
    }

    /**
     * 扫描出设备上的全部视频 包括.mp4
     * 根据视频所在的父级目录分组，
     * (目录名称, List[目录下的子文件列表])
     */
    private fun queryVideos(
        resolver: ContentResolver,
        page: Int = 0,
        perPage: Int = 1000
    ): HashMap<String, MutableList<MediaBean>> {
        val folderMap =
            HashMap<String, MutableList<MediaBean>>()
        // 过滤文件
        val videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI // 获取视频资源
        // Unlike queryImages, there is no exception handling here, so a query or cursor error
        // propagates out of scanMedia.
        val videoCursor = resolver.query(
            videoUri,
            arrayOf(
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATE_MODIFIED
            ),
            MediaStore.Video.Media.MIME_TYPE + "=?",
            arrayOf("video/mp4"),
            "${MediaStore.Video.Media.DATE_MODIFIED} desc"
        )
        // A null cursor yields an empty map.
        if (videoCursor != null) {
            while (videoCursor.moveToNext()) {
                val id =
                    videoCursor.getInt(videoCursor.getColumnIndex(MediaStore.Video.Media._ID))
                val path =
                    videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DATA))
                val duration =
                    videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.DURATION))
                var size =
                    videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.SIZE)) // 单位字节
                // A missing file makes File.length() return 0, so the size ends up 0 in that case.
                if (size < 0) { // 某些视频获取不到大小，通过文件操作获取
                    logDebug("this video size < 0 $path")
                    size = File(path).length()
                }
                val name =
                    videoCursor.getString(videoCursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME))
                val dateModified =
                    videoCursor.getLong(videoCursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED))

                // 获取该视频的父路径名
                val parentFile = File(path).parentFile
                val parentName = parentFile.absolutePath
                // Groups videos the same way images are grouped, but keeps the MediaStore
                // duration.
                if (folderMap.containsKey(parentName)) { // 已经视频目录
                    folderMap[parentName]!!.add(
                        MediaBean(
                            MediaBean.TYPE.VIDEO,
                            path,
                            duration,
                            size,
                            name,
                            dateModified
                        )
                    )
                } else { // 定义视频列表存储视频
                    val mediaBeans: MutableList<MediaBean> = ArrayList()
                    mediaBeans.add(
                        MediaBean(
                            MediaBean.TYPE.VIDEO,
                            path,
                            duration,
                            size,
                            name,
                            dateModified
                        )
                    )
                    folderMap[parentName] = mediaBeans
                }
            }
            videoCursor.close()
        }
        logMediaCounts(folderMap)
        return folderMap
    }

    /**
     * Forwards the message only when debug logging is enabled.
     */
    private fun logDebug(message: String) {
        if (Logger.isDebugEnabled()) {
            Logger.debug(message)
        }
    }

    /**
     * Checks isDebugEnabled once up front, so per-file JSON serialization is skipped entirely when
     * debug logging is off.
     */
    private fun logMediaCounts(mediaMap: Map<String, MutableList<MediaBean>>) {
        if (Logger.isDebugEnabled()) {
            logDebug("files count ------  ")
            for ((key, list) in mediaMap) {
                logDebug("path = $key >> files count：${list.size}")
                for ((index, mediaBean) in list.withIndex()) {
                    logDebug("$index -> ${JsonUtil.toJson(mediaBean)}")
                }
            }
        }
    }
}
