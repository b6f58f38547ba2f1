/*
 * Provides a base activity that tracks whether it is resumed, creates a WeakHandler on first use
 * for posts and toasts, and routes clicks from debounced listeners to onClick. Runtime permissions
 * go through checkCameraPermissions, which either calls onPermissionsGranted at once or requests
 * the whole set, after which onRequestPermissionsResult calls onPermissionsGranted or
 * onPermissionsDenied. showPermissionLayout fills and shows the permission_float_ll overlay. The
 * overlay's cancel button hides it, and its settings button opens a vendor screen or the standard
 * app permission screen. View lookups go through findViewCached, on which show, hide and the typed
 * finders build, and the keyboard is hidden before another activity opens and on finish.
 */
package com.obdarex.common.activity

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.CallSuper
import androidx.annotation.IdRes
import androidx.annotation.NonNull
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.obdarex.common.R
import com.obdarex.common.activity.ViewUtils.setDebouncedClickListener
import com.obdarex.common.util.KeyboardUtils
import com.obdarex.common.util.Logger
import com.obdarex.common.util.WeakHandler
import java.util.HashMap
import java.util.Locale

abstract class CommonActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * False until the first onResume, and false again after each onPause.
     */
    // android-all's Activity has a hidden final isResumed(); the getter takes another JVM name.
    val isResumed: Boolean
        @JvmName("isResumedNow") get() = resumed

    private var handler: Handler? = null

    /**
     * Backing flag for isResumed; only onPause and onResume write it, each after calling super.
     */
    private var resumed: Boolean = false

    /**
     * Wires the overlay's cancel and go-settings buttons to onClick through the 600 ms debounce;
     * the buttons react only after this call, and ids missing from the layout are skipped.
     */
    open fun showPermissionButtons() {
        setClickListeners(
            findViewCached(R.id.permission_cancel),
            findViewCached(R.id.permission_gosetting)
        )
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    override fun onClick(v: View) {
        Logger.debug("CommonActivity onClick:$v")
        // Only the two overlay buttons are handled here; any other id returns with no effect.
        when (v.id) {
            R.id.permission_cancel -> {
                Logger.debug("点击cancel")
                hide(R.id.permission_float_ll)
            }

            R.id.permission_gosetting -> openAppPermissionSettings()
            else -> return
        }
    }

    fun setClickListeners(vararg views: View?) {
        // Null entries are skipped; each listener calls onClick by reference, so an overriding
        // onClick in a subclass receives the click.
        views.forEach { view ->
            view?.setDebouncedClickListener(::onClick)
        }
    }

    fun setClickListenersById(@IdRes vararg ids: Int?) {
        // Null ids and ids with no view in the current layout are skipped without error.
        ids.forEach { id ->
            id?.let { findViewCached(id)?.setDebouncedClickListener(::onClick) }
        }
    }

    open fun openActivity(c: Class<*>) {
        // The keyboard for the focused view is hidden first, then c starts from a plain explicit
        // intent.
        hideKeyboard()
        startActivity(Intent(this, c))
    }

    fun post(r: Runnable?) {
        // A null runnable is ignored; otherwise it goes to the shared handler from getHandler().
        r?.let {
            getHandler()?.run {
                post(it)
            }
        }
    }

    fun postDelayed(r: Runnable?, delay: Long) {
        r?.let {
            getHandler()?.run {
                postDelayed(it, delay)
            }
        }
    }

    fun getHandler(): Handler {
        // Created on the first call and reused afterwards; the WeakHandler is bound to this
        // activity and is not replaced later.
        if (handler == null) {
            this.handler = WeakHandler(this)
        }

        return this.handler as Handler
    }


    open fun showToast(msg: String) {
        // Empty strings are dropped. The toast is posted through getHandler(), so it is built
        // after this call returns, while the log line is written at once.
        if (!TextUtils.isEmpty(msg)) {
            post {
                makeToast(this, msg)
            }
            Logger.debug("toast:" + msg)
        }
    }

    private fun makeToast(activity: CommonActivity, msg: String) {
        // Shows a short toast using the custom toast_layout, centred vertically; any exception
        // while inflating, setting the view or showing it is swallowed, and then no toast appears.
        val toast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT)
        toast?.let {
            try {
                val inflater = activity.layoutInflater
                val layout = inflater.inflate(R.layout.toast_layout, null)
                val text = layout.findViewById<TextView>(R.id.toast_msg_tv)
                text.text = msg
                it.setView(layout)
                it.setGravity(Gravity.CENTER_VERTICAL, 0, 0)
                it.show()
            } catch (e: Exception) {
            }
        }
    }


    /**
     * Request code shared by checkCameraPermissions and onRequestPermissionsResult; results
     * carrying any other code are ignored.
     */
    private val requestCode = 100

    /**
     * Returns true only when every listed permission is already granted, and then calls
     * onPermissionsGranted before returning. Otherwise it starts one request and returns false,
     * and the outcome arrives later in onRequestPermissionsResult.
     */
    fun checkCameraPermissions(vararg permissions: String): Boolean {
        Logger.debug("getCameraPermissions: " + toString() + " " + permissions.contentToString())
        var result = true
        // The overlay is hidden at the start of every check.
        hide(R.id.permission_float_ll)

        // With no arguments, the five default permissions are checked.
        @NonNull val permissionArr = if (permissions.isEmpty()) {
            arrayOf<String>(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.INTERNET
            )
        } else {
            permissions
        }

        // Example: with CAMERA granted and RECORD_AUDIO not, the loop passes CAMERA, reaches
        // RECORD_AUDIO, requests both and stops, so it returns false and does not call
        // onPermissionsGranted here.
        for (permission in permissionArr) {
            if (permission != null) {
                if (ContextCompat.checkSelfPermission(
                        baseContext,
                        permission
                    ) != PackageManager.PERMISSION_GRANTED
                ) {
                    // Requests the whole array, including permissions already granted, once.
                    ActivityCompat.requestPermissions(this, permissionArr, requestCode)
                    result = false
                    break
                }
            }
        }

        if (result) {
            onPermissionsGranted()
        }

        return result
    }

    private fun getPermissionLabel(permission: String): String {
        // Maps each of the five default permissions to a display label; any other permission
        // yields an empty string.
        var label = ""
        when (permission) {
            Manifest.permission.CAMERA
            -> label = "相机"
            Manifest.permission.RECORD_AUDIO
            -> label = "录音"
            Manifest.permission.INTERNET
            -> label = "网络连接"
            Manifest.permission.WRITE_EXTERNAL_STORAGE
            -> label = "写入文件存储"
            Manifest.permission.READ_EXTERNAL_STORAGE
            -> label = "读取文件存储"
        }

        return label
    }

    open fun onPermissionsGranted() {
        Logger.debugLog("permissionsGrand $this")
    }

    /**
     * Only answers requests made with requestCode, and an empty grantResults array calls neither
     * callback. Otherwise a single denial sends both arrays to onPermissionsDenied, and no denials
     * calls onPermissionsGranted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            this.requestCode -> {
                Logger.debug("permission grantResults.size:" + grantResults.size)
                if (grantResults.isNotEmpty()) {
                    var count = 0
                    // grantResults is read by each permission's position, so the two arrays are
                    // taken to have the same length and order.
                    for ((i, permission) in permissions.withIndex()) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            Logger.debug("没有【${getPermissionLabel(permission)}】权限")
                            count++
                        }
                    }
                    if (count == 0) {
                        onPermissionsGranted()
                    } else {
                        onPermissionsDenied(permissions, grantResults)
                    }
                }
            }
        }
    }

    /**
     * The default logs a hint and then calls onPermissionsGranted, so without an override a denial
     * still ends on the granted path; it does not show the overlay.
     */
    open fun onPermissionsDenied(permissions: Array<String>, grantResults: IntArray) {
        Logger.debug("请到设置-权限管理中开启")
        onPermissionsGranted()
    }

    /**
     * Writes the labels of the denied entries into permission_detail_tv and shows the overlay,
     * which stays until its cancel or settings button hides it.
     */
    fun showPermissionLayout(permissions: Array<String>, grantResults: IntArray) {
        Logger.debug("showPermissionLayout: " + permissions.contentToString() + " " + grantResults.contentToString() + " -> " + toString())
        var permission = ""
        // Each denied entry appends its label and a separator; a permission with no label still
        // appends the separator.
        permissions.forEachIndexed { index, value ->
            if (grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                permission += "${getPermissionLabel(value)}、"
            }
        }
        // Drops the trailing separator: labels A and B give "A、B、" and then "A、B". When nothing is
        // denied, the detail text is left unchanged, but the overlay is still shown.
        if (permission.isNotEmpty()) {
            permission = permission.substring(0, permission.length - 1)
            val permissionDetail = findViewCached(R.id.permission_detail_tv)
            // The view is cast to TextView; if the id is not in the layout, no text is written.
            permissionDetail?.let {
                return@let it as TextView
            }?.let {
                it.text = "需要允许家圆相机访问【$permission】权限，这样才能通过家圆相机拍照或者视频哦。"
            }
        }


        show(R.id.permission_float_ll)
        Logger.debug("permission=${permissions.contentToString()} ${grantResults.contentToString()}")
    }

    private fun openAppPermissionSettings() {
        // Hides the overlay, then picks a screen by the lowercased Build.BRAND: five brand strings
        // lead to three vendor screens, and any other brand gets the standard app details screen.
        hide(R.id.permission_float_ll)
        val manufacturer = Build.BRAND
        when {
            TextUtils.equals(manufacturer.lowercase(Locale.getDefault()), "redmi") -> openMiuiPermissionSettings()
            TextUtils.equals(manufacturer.lowercase(Locale.getDefault()), "xiaomi") -> openMiuiPermissionSettings()
            TextUtils.equals(manufacturer.lowercase(Locale.getDefault()), "meizu") -> openMeizuPermissionSettings()
            TextUtils.equals(manufacturer.lowercase(Locale.getDefault()), "huawei") -> openHuaweiPermissionSettings()
            TextUtils.equals(manufacturer.lowercase(Locale.getDefault()), "honor") -> openHuaweiPermissionSettings()
            else -> startActivity(getAppDetailSettingsIntent())
        }
    }

    private fun openMiuiPermissionSettings() {
        // Tries one vendor permission editor activity; if starting it throws, for example when it
        // does not exist, a second activity name is tried, then the standard app details screen.
        try {
            Logger.debug("95 gotoMiuiPermission: ")
            val localIntent = Intent("miui.intent.action.APP_PERM_EDITOR")
            localIntent.setClassName(
                "com.miui.securitycenter",
                "com.miui.permcenter.permissions.PermissionsEditorActivity"
            )
            localIntent.putExtra("extra_pkgname", packageName)
            startActivity(localIntent)
        } catch (e: Exception) {
            try {
                Logger.debug("102gotoMiuiPermission: ")
                val localIntent = Intent("miui.intent.action.APP_PERM_EDITOR")
                localIntent.setClassName(
                    "com.miui.securitycenter",
                    "com.miui.permcenter.permissions.AppPermissionsEditorActivity"
                )
                localIntent.putExtra("extra_pkgname", packageName)
                startActivity(localIntent)
            } catch (e1: Exception) {
                startActivity(getAppDetailSettingsIntent())
            }

        }

    }

    private fun openMeizuPermissionSettings() {
        // Opens the vendor security screen for this package; a failure prints the stack trace and
        // falls back to the standard app details screen.
        try {
            Logger.debug("118 gotoMeizuPermission: ")
            val localIntent = Intent("com.meizu.safe.security.SHOW_APPSEC")
            localIntent.addCategory(Intent.CATEGORY_DEFAULT)
            localIntent.putExtra("packageName", packageName)
            startActivity(localIntent)
        } catch (e: Exception) {
            e.printStackTrace()
            startActivity(getAppDetailSettingsIntent())
        }

    }

    private fun openHuaweiPermissionSettings() {
        try {
            Logger.debug("131 gotoHuaweiPermission: ")
            val intent = Intent()
            // Starts a fixed vendor permission manager component in a new task; if that cannot
            // start, the standard app details screen is used.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val comp = ComponentName(
                "com.huawei.systemmanager",
                "com.huawei.permissionmanager.ui.MainActivity"
            )
            intent.component = comp
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            startActivity(getAppDetailSettingsIntent())
        }

    }

    private fun getAppDetailSettingsIntent(): Intent {
        val localIntent = Intent()
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Together the two SDK branches cover every level. From GINGERBREAD up, the intent is
        // APPLICATION_DETAILS_SETTINGS with data package:<this package>, and at FROYO or below it
        // names the old settings activity and passes the package as an extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            Logger.debug("152 getAppDetailSettingIntent: ")
            localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            localIntent.data = Uri.fromParts("package", packageName, null)
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            Logger.debug("156 getAppDetailSettingIntent: ")
            localIntent.action = Intent.ACTION_VIEW
            localIntent.setClassName(
                "com.android.settings",
                "com.android.settings.InstalledAppDetails"
            )
            localIntent.putExtra("com.android.settings.ApplicationPkgName", packageName)
        }
        return localIntent

    }

    open fun focusAndShowKeyboard(et: EditText) {
        // The field is made focusable, also in touch mode, before requestFocus so that the request
        // can take focus; then KeyboardUtils is asked to show the keyboard.
        et.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
            KeyboardUtils.show(et)
        }
    }

    open fun hideKeyboard() {
        // Passes the window's current focus, which is null when no view has focus.
        KeyboardUtils.hide(window.currentFocus)
    }

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
    }

    public override fun startActivity(intent: Intent, options: Bundle?) {
        super.startActivity(intent, options)
    }

    public open fun show(vararg viewId: Int) {
        setVisibility(View.VISIBLE, *viewId)
    }

    public open fun hide(vararg viewId: Int) {
        setVisibility(View.GONE, *viewId)
    }

    public open fun setInvisible(vararg viewId: Int) {
        setVisibility(View.INVISIBLE, *viewId)
    }

    /**
     * Applies the visibility to each id found in the layout; missing ids are skipped, and the
     * value is written even when it is unchanged.
     */
    public open fun setVisibility(visibility: Int, vararg viewId: Int) {
        viewId.forEach {
            findViewCached(it)?.visibility = visibility
        }
    }


    override fun finish() {
        // The keyboard is hidden before the activity finishes.
        hideKeyboard()
        super.finish()
    }

    @CallSuper
    override fun onDestroy() {
        super.onDestroy()
        // Drops the cached view references once the activity is destroyed.
        viewCache.clear()
    }

    /**
     * Maps each view id to the first non-null view found for it; findViewCached fills it and
     * onDestroy clears it.
     */
    private val viewCache: HashMap<Int, View> = HashMap()


    public open fun findViewCached(@IdRes id: Int): View? {
        // The result always comes from findViewById and is null when the id is not in the layout;
        // the map only records the first non-null view for each id.
        return findViewById<View>(id).also {
            if (it != null && !viewCache.containsKey(id)) {
                viewCache[id] = it
            }
        }
    }

    /**
     * The typed finders cast the result, so a missing id or a view of another type throws.
     */
    open fun findTextView(@IdRes id: Int): TextView {
        return findViewCached(id) as TextView
    }

    open fun findImageView(@IdRes id: Int): ImageView {
        return findViewCached(id) as ImageView
    }

    open fun findEditText(@IdRes id: Int): EditText {
        return findViewCached(id) as EditText
    }

}
