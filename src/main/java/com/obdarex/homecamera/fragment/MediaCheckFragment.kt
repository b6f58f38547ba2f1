/*
 * Shows the device's scanned photos and videos in a three-column grid, lets the user check up to
 * nine of them, and sends their paths to an upload service. The fragment starts and binds that
 * service on each resume and unbinds on each pause. Once connected, it links a death recipient and
 * registers a callback whose progress reports rewrite the title. Selection state lives both in
 * selectedItems and in each bean's checked flag, so the two are always changed together and
 * followed by an adapter refresh. The uploading flag blocks back navigation, item toggling and new
 * uploads until a posted clearSelection resets it.
 */
package com.obdarex.homecamera.fragment

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Rect
import android.os.IBinder
import android.os.RemoteException
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.obdarex.common.activity.ViewUtils
import com.obdarex.common.fragment.CommonFragment
import com.obdarex.common.util.Analytics
import com.obdarex.common.util.DeviceUtils
import com.obdarex.common.util.DimenUtils
import com.obdarex.common.util.Logger
import com.obdarex.homecamera.R
import com.obdarex.homecamera.activity.LoginPhoneActivity
import com.obdarex.homecamera.activity.PhotoPreviewActivity
import com.obdarex.homecamera.activity.VideoPreviewActivity
import com.obdarex.homecamera.adapter.MediaAdapter
import com.obdarex.homecamera.bean.MediaBean
import com.obdarex.homecamera.service.CloudUploadReceiver
import com.obdarex.homecamera.service.CloudUploadSender
import com.obdarex.homecamera.service.CloudUploadService
import com.obdarex.homecamera.service.data.CloudUploadModel
import com.obdarex.homecamera.service.data.CloudUploadProgressModel
import com.obdarex.homecamera.util.LoginManager
import com.obdarex.homecamera.util.MediaScanner

class MediaCheckFragment : CommonFragment() {
    /**
     * Set when an upload is requested. It is cleared by clearSelection or by startUpload's early
     * returns. While true, the back button, item checking and further uploads are refused.
     */
    private var uploading = false

    //-----------  views
    lateinit var backBtn: ImageView
    lateinit var uploadBtn: Button
    private lateinit var mediaRecyclerView: RecyclerView

    private lateinit var titleTv: TextView
    private lateinit var placeholderTv: TextView
    private lateinit var progressLayout: LinearLayout
    private lateinit var uploadProgressBar: ProgressBar
    private lateinit var uploadCtrlImg: ImageView
    //------------  views

    //---------------  adapter & data
    private lateinit var adapter: MediaAdapter
    /**
     * Makes the binding hint in startUpload appear at most once per fragment instance; later
     * attempts with the same login type fail without a message.
     */
    private var loginTipShown = false
    //---------------- adapter & data

    /**------------- data setting  ----------*/
    private var uploadService: CloudUploadSender? = null
    /**
     * Enforced in onItemClick, and therefore also the bound on how many paths uploadSelected sends
     * across the binder.
     */
    private val maxSelectCount = 9
    /**
     * Used both for the grid's column count and to split the shorter screen side into item
     * heights.
     */
    private val spanCount = 3
    /**
     * Ordered list of checked beans. Its size drives the title, and its paths become the upload
     * request.
     */
    private val selectedItems = ArrayList<MediaBean>()
    /**-------------- data setting  -----------*/


    private val itemClickListener = View.OnClickListener {
        onItemClick(it)
    }

    /**
     * When the service's binder dies, this drops the dead sender, unlinks itself and binds again,
     * so the new connection registers the callback afresh.
     */
    val deathRecipient: IBinder.DeathRecipient = object : IBinder.DeathRecipient {
        override fun binderDied() {
            Logger.logDebug("MediaCheckFragment", "binderDied")
            uploadService?.let {
                it.asBinder().unlinkToDeath(this, 0)
                uploadService = null
            }
            bindUploadService()
        }
    }
    /**
     * Incoming binder calls run off the main thread, so the UI work is posted. A fileCount of 0 is
     * reported as a failure, with the message chosen by network state. Otherwise the title shows
     * current/total, for example 3/9. When current equals total, for example 9/9, it shows
     * completion and restores the selection title 2500 ms later.
     */
    private val messageCallback = object : CloudUploadReceiver.CloudUploadReceiverStub() {
        override fun onProgress(receivedMessage: CloudUploadProgressModel) {
            Logger.logDebug("MediaCheckFragment", "MediaCheckFragment onMessageReceived: $receivedMessage")
            postTask {
                val total = receivedMessage.fileCount
                if (total == 0) {
                    if (DeviceUtils.isNetworkAvailable()) {
                        showMessage("上传文件失败")
                    } else {
                        showMessage("上传文件失败：没有网络")
                    }
                    // Posted again so the title refresh runs after the failure message task has
                    // finished.
                    postTask { updateSelectionTitle() }
                    Logger.debugLog("收到的数据为空时，不显示进度条。")
                } else {
                    val current = receivedMessage.currentIndex
                    updateTitle(if (current == total) {
                        postTaskDelayed({updateSelectionTitle()}, 2500L)
                        "上传完成"
                    } else {
                        "上传中：$current/$total"
                    })
                }
            }
        }
    }
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName) {
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The death recipient is linked before the callback is registered. A RemoteException
            // from either call is only logged.
            uploadService = CloudUploadSender.CloudUploadSenderStub.asInterface(service)
            try {
                uploadService?.let {
                    it.asBinder().linkToDeath(deathRecipient, 0)
                    it.register(messageCallback)
                }
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
    }

    companion object {
    }

    override fun getLayoutId(): Int = R.layout.fragment_media_check

    fun isUploading(): Boolean {
        return uploading
    }

    /**
     * Shows the selected count, or the "all" title when nothing is checked; this matches the rule
     * in onItemClick.
     */
    private fun updateSelectionTitle() {
        updateTitle(if (selectedItems.size > 0) "已选择${selectedItems.size}项" else "全部")
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        v?.apply {
            when (v.id) {
                R.id.media_back_btn -> {//返回
                    // While an upload is in progress, the back click is simply ignored.
                    if (!isUploading()) {
                        activity?.finish()
                    }
                }
                R.id.media_upload_btn -> {
                    // Without a bound mobile number, the login screen opens instead. With one, an
                    // empty selection or a running upload makes this return leave onClick with no
                    // effect.
                    if(LoginManager.hasMobile()) {
                        if (selectedItems.isEmpty() || isUploading()) {
                            return
                        }
                        // Set before startUpload runs, so each of its early exits must reset it.
                        uploading = true
                        startUpload()
                    } else {
                        activity?.run {
                            startActivity(Intent(v.context, LoginPhoneActivity::class.java))
                        }
                    }
                }
            }
        }
    }

    private fun startUpload() {
        if (!DeviceUtils.isNetworkAvailable()) {
            showMessage("没有网络")
            uploading = false
            return
        }
        // A login type of 0 stops the upload, showing the binding hint only the first time.
        if (LoginManager.getLoginType() == 0) {
            if (!loginTipShown) {
                loginTipShown = true
                showMessage("点击更多-个人设置-进行绑定设备，再来上传图片")
            }
            uploading = false
            return
        }
        // Before sending, the control image is switched to the circular uploading drawable.
        context?.apply {
            Glide.with(this)
                .load(resources.getDrawable(R.drawable.item_uploading))
                .transform(CircleCrop())
                .into(uploadCtrlImg)
        }
        uploadSelected()
        // Cleared only after uploadSelected has read selectedItems, because the paths are taken
        // from that list.
        clearSelectionAsync()
    }

    private fun clearSelectionAsync() {
        //延时清空项目的选中状态
        postTask {
            clearSelection()
        }
    }

    /**
     * Every bean is unchecked before the adapter is notified, and only then is the list emptied,
     * because the loop needs its contents. This also resets uploading and the title.
     */
    private fun clearSelection() {
        uploading = false
        updateTitle("全部")
        for (item in selectedItems) {
            item.checked = false
        }
        adapter.notifyDataSetChanged()
        selectedItems.clear()
    }

    private fun updateTitle(title: String) {
        Logger.logFormatted("MediaCheckFragment", title)
        titleTv.text = title
    }

    private fun onItemClick(view: View) {
        // Reads the bean stored under R.id.view_tag; the cast throws if a clicked view has no tag.
        // Taps on the thumbnail or the check mark toggle selection, and any other view opens a
        // preview.
        val bean = view.getTag(R.id.view_tag) as MediaBean
        if (view.id == R.id.media_thumb_iv || view.id == R.id.media_checked_iv) {
            if (isUploading()) {
                showMessage("正在上传中。")
                return
            }
            // Unchecking always succeeds, but a tenth check is refused, so the list never grows
            // past maxSelectCount.
            if (bean.checked) {
                selectedItems.remove(bean)
            } else {
                if (selectedItems.size >= maxSelectCount) {
                    showMessage("最多选取${maxSelectCount}个文件")
                    return
                }
                selectedItems.add(bean)
            }
            bean.checked = !bean.checked
            adapter.notifyDataSetChanged()
            val title: String = if (selectedItems.size > 0) {
                "已选择${selectedItems.size}项"
            } else {
                "全部"
            }
            updateTitle(title)
        } else {
            openPreview(bean)
        }
    }

    private fun openPreview(bean: MediaBean) {
        // Chooses the preview screen by bean type and passes the path as an extra; any other type
        // opens nothing.
        if (bean.type === MediaBean.TYPE.IMAGE) {
            context?.run {
                val intent = Intent(this, PhotoPreviewActivity::class.java)
                intent.putExtra("photo_preview_path", bean.path)
                startActivity(intent)
            }
        } else if (bean.type === MediaBean.TYPE.VIDEO) {
            context?.run {
                val intent = Intent(this, VideoPreviewActivity::class.java)
                intent.putExtra("video_preview_path", bean.path)
                startActivity(intent)
            }
        }
    }

    override fun initViews(rootView: View) {
        titleTv = rootView.findViewById(R.id.media_title_tv)
        backBtn = rootView.findViewById(R.id.media_back_btn)
        uploadBtn = rootView.findViewById(R.id.media_upload_btn)
        placeholderTv = rootView.findViewById(R.id.media_loading_placeholder_tv)
        progressLayout = rootView.findViewById(R.id.photos_picker_progress_ll)
        uploadProgressBar = rootView.findViewById(R.id.photos_picker_upload_progressbar)
        uploadCtrlImg = rootView.findViewById(R.id.photos_picker_upload_ctrl_btn)

        //设置点击事件
        setClickListeners(backBtn, uploadBtn, uploadCtrlImg)

        //设置adapter
        val rv = rootView.findViewById<RecyclerView>(R.id.media_rv).apply {
            layoutManager = GridLayoutManager(context, spanCount)
            itemAnimator = DefaultItemAnimator()
            adapter = MediaAdapter(itemClickListener).apply {
                // Item height is a third of the shorter screen side minus 4 dp, for example 1080 /
                // 3 = 360 px less 4 dp. This leaves room for the 2 dp inset on each side.
                setItemHeight(  DeviceUtils.getScreenMinSize() / spanCount - DimenUtils.dpToPx(4f))
            }
        }
        // Inside apply, the adapter assignment sets the RecyclerView's own property, so the
        // fragment's field is filled from rv.adapter here.
        this.adapter = rv.adapter as MediaAdapter
        rv.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect,
                view: View,
                parent: RecyclerView,
                state: RecyclerView.State
            ) {
                super.getItemOffsets(outRect, view, parent, state)
                val offset = DimenUtils.dpToPx(2f)
                // Each item gets a 2 dp inset on every side, so neighbouring items end up 4 dp
                // apart.
                outRect.set(offset, offset, offset, offset)
            }
        })
        mediaRecyclerView = rv
    }

    /**
     * Hides the grid behind a loading text, clears the selection, and rescans media 330 ms later.
     * If handler is null, no scan is scheduled.
     */
    fun showLoading() {
        placeholderTv.text = "图片加载中。。。"
        ViewUtils.show(placeholderTv)
        ViewUtils.hide(mediaRecyclerView)
        clearSelectionAsync()
        handler?.postDelayed({
            refreshList()
        }, 330)
    }

    /**
     * Scans synchronously on the calling thread. An empty result keeps the grid hidden and
     * switches the placeholder to the "none" text.
     */
    private fun refreshList() {
        context?.apply {
            val list = MediaScanner.collectAllMedia(this)
            adapter.setItems(list)
            if (adapter.getItems().isNotEmpty()) {
                ViewUtils.hide(placeholderTv)
                ViewUtils.show(mediaRecyclerView)
                adapter.notifyDataSetChanged()
            } else {
                placeholderTv.text = "暂无图片"
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Binding follows the visible lifetime: each resume binds here, and each pause unbinds.
        bindUploadService()
    }

    override fun onPause() {
        super.onPause()
        unbindUploadService()
    }

    /**
     * Builds an array of at most nine paths to keep the binder transaction small. The toast and
     * analytics event come before the service call.
     */
    private fun uploadSelected() {
        try { // 传递数据量不要太大， 最多9张
            var fileNames = arrayOf<String>()
            for (item in selectedItems) {
                fileNames += item.path
            }
            showMessage("任务已添加至上传队列：【${fileNames.size}】项")
            Analytics.trackUpload(2, fileNames.size)
            uploadService?.startUpload(CloudUploadModel(fileNames))
        } catch (e: RemoteException) {
            e.printStackTrace()
        }
    }

    private fun bindUploadService() {
        activity?.let {
            // Starting the service as well as binding it keeps it running after onPause unbinds,
            // until it stops itself or is stopped.
            it.startService(Intent(it, CloudUploadService::class.java))
            it.bindService(Intent(it, CloudUploadService::class.java), serviceConnection,
                Context.BIND_AUTO_CREATE
            )
        }
    }

    private fun unbindUploadService() {
        // Unlinking and unregistering are attempted only while the binder is alive. Calling a dead
        // binder would throw.
        uploadService?.takeIf {
            it.asBinder().isBinderAlive
        }?.apply {
            try {
                asBinder().unlinkToDeath(deathRecipient, 0)
                unregister(messageCallback)
            } catch (e: RemoteException) {
                e.printStackTrace()
            }
        }
        // Cleared even when the binder was dead, so the next onServiceConnected begins from a
        // clean state.
        uploadService = null
        activity?.unbindService(serviceConnection)
    }
}
