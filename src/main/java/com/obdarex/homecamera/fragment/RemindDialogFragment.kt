/*
 * A full-screen dialog fragment where the user types reminder text, picks a send time and a single
 * or repeating frequency, and submits them through CameraApi.setReminder. onViewCreated wires the
 * close, confirm, time and frequency views. The time and frequency views open bottom-anchored
 * AlertDialogs whose handlers write reminderTimeMillis and frequency and refresh the matching
 * labels. Confirm checks that the text and the time label are non-empty, then sendReminder builds
 * a SetReminderParam from those fields plus the login data. A submitting flag blocks repeat sends
 * until the request fails, and success dismisses the fragment.
 */
package com.obdarex.homecamera.fragment

import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.gyf.immersionbar.ImmersionBar
import com.obdarex.common.activity.CommonActivity
import com.obdarex.common.activity.ViewUtils
import com.obdarex.common.activity.ViewUtils.setDebouncedClickListener
import com.obdarex.common.util.Analytics
import com.obdarex.common.util.DeviceUtils
import com.obdarex.common.util.KeyboardUtils
import com.obdarex.common.util.Logger
import com.obdarex.homecamera.R
import com.obdarex.homecamera.api.CameraApi
import com.obdarex.homecamera.bean.SetReminderParam
import com.obdarex.homecamera.util.LoginManager
import com.obdarex.wheelpicker.DateTimePicker
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class RemindDialogFragment : DialogFragment() {
    private lateinit var remindContentEt: EditText
    private var timeDialog: AlertDialog? = null
    private var frequencyDialog: AlertDialog? = null
    private var timeTextView: TextView? = null
    /**
     * Zero means no time has been confirmed in the picker; sendReminder then uses the current
     * time, and updateTimeText shows "现在" for zero or any past time.
     */
    private var reminderTimeMillis = 0L
    /**
     * 2 is shown as repeating and any other value as single, per updateFrequencyText; the number
     * is sent unchanged in SetReminderParam.
     */
    private var frequency = 1
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_remind, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ImmersionBar.with(this).statusBarColor(R.color.white).statusBarDarkFont(true).navigationBarColor(R.color.white).navigationBarDarkIcon(true).init()
        view.findViewById<View>(R.id.dialog_remind_close).setDebouncedClickListener({ dismiss() })
        // The time check reads the label text, not reminderTimeMillis, so any label text passes,
        // including "现在".
        view.findViewById<View>(R.id.dialog_remind_confirm_btn).setDebouncedClickListener({
            val msg = remindContentEt.text.toString()
            when {
                TextUtils.isEmpty(msg) -> {
                    showToast("请输入提醒内容")
                }
                TextUtils.isEmpty(timeTextView?.text) -> {
                    showToast("请设置时间")
                }
                else -> {
                    sendReminder(msg)
                }
            }
        })
        // Assigned after the confirm listener is registered; this works because that lambda reads
        // the lateinit property only when clicked.
        remindContentEt = view.findViewById(R.id.dialog_remind_et)
        // Losing focus hides the soft keyboard, so the keyboard does not stay over the picker
        // dialogs.
        remindContentEt.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                KeyboardUtils.hide(remindContentEt)
                remindContentEt.clearFocus()
            }
        }
        // Cached for the confirm validation; the click handler below looks up the same view again.
        timeTextView = view.findViewById(R.id.remind_time_tv)
        view.findViewById<TextView>(R.id.remind_time_tv).setOnClickListener {
            KeyboardUtils.hide(remindContentEt)
            remindContentEt.clearFocus()
            showTimePickerDialog(it.context)
        }
        view.findViewById<TextView>(R.id.remind_frequency_tv).setOnClickListener {
            KeyboardUtils.hide(remindContentEt)
            remindContentEt.clearFocus()
            showFrequencyDialog(it.context)
        }
        // Starts as single (1), matching the field's initial value.
        updateFrequencyText(1)
    }

    private fun updateFrequencyText(which: Int) {
        frequency = which
        view?.findViewById<TextView>(R.id.remind_frequency_tv)?.text = if (frequency == 2) "循环" else "单次"
    }

    private fun updateTimeText() {
        // For example, a confirmed time that has already passed by the time this runs is shown as
        // "现在" rather than as a date.
        val text = if (reminderTimeMillis != 0L && reminderTimeMillis > System.currentTimeMillis())
            SimpleDateFormat("MM月dd日 HH点mm分", Locale.getDefault()).format(reminderTimeMillis)
        else "现在"
        view?.findViewById<TextView>(R.id.remind_time_tv)?.text = text
    }

    private fun showTimePickerDialog(context: Context) {
        val builder = AlertDialog.Builder(context)
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_time, null)
        dialogView.findViewById<View>(R.id.remind_cancel_tv).setDebouncedClickListener({
            timeDialog?.dismiss()
            timeDialog = null
        })
        dialogView.findViewById<View>(R.id.remind_confirm_tv).setDebouncedClickListener({
            timeDialog?.dismiss()
            timeDialog = null
            // The picker value is read only on confirm, so cancelling keeps the earlier choice.
            reminderTimeMillis = dialogView.findViewById<DateTimePicker>(R.id.remind_dt).timeMillis
            updateTimeText()
        })
        val dt = dialogView.findViewById<DateTimePicker>(R.id.remind_dt)
        val yearTv = dialogView.findViewById<TextView>(R.id.remind_dt_year_tv)
        val nowTv = dialogView.findViewById<TextView>(R.id.remind_dt_now_tv)
        setupTimePicker(dt, yearTv, nowTv)
        builder.setView(dialogView)
        timeDialog = builder.create()
        timeDialog?.show()
        // Set after show(): a transparent background, anchored to the bottom, screen-min-size
        // width and a 0.3 dim.
        timeDialog?.window?.let { window ->
            window.setBackgroundDrawable(null)
            val wlp: WindowManager.LayoutParams = window.attributes
            wlp.gravity = Gravity.BOTTOM
            wlp.width = DeviceUtils.getScreenMinSize()
            wlp.dimAmount = 0.3f
            window.attributes = wlp
        }
    }

    private fun setupTimePicker(dt: DateTimePicker, yearTv: TextView, nowTv: TextView) {
        dt.setDividerThickness(1)
        dt.dividerColor = Color.TRANSPARENT
        dt.textColor = Color.parseColor("#A0000000")
        dt.selectedTextColor = Color.BLACK
        dt.selectedTypeface = Typeface.DEFAULT_BOLD
        dt.wheelItemCount = 5
        val calendar = Calendar.getInstance(Locale.getDefault())
        // Keeps today's time of day but moves to 31 December of next year, so up to about two
        // years ahead can be picked.
        calendar.set(calendar.get(Calendar.YEAR) + 1, Calendar.DECEMBER, 31)
        dt.maxDate = calendar.timeInMillis
        // The year wheel is hidden, so yearTv shows the year instead and is refreshed in the
        // change listener.
        dt.setYearViewShown(false)
        dt.setSecondViewShown(false)
        dt.setFormatter("%02d年", "%02d月", "%02d日", "%02d时", "%02d分", "%02d秒")
        // The minimum is now, so the wheels cannot reach a past moment.
        dt.setMinDate(System.currentTimeMillis())
        // Any wheel change fades out and clears the "现在" marker, because the picker no longer sits
        // on the current time.
        dt.setOnChangedListener { _: DateTimePicker, newYear: Int, month: Int, dayOfMonth: Int, hour: Int, minute: Int, second: Int ->
            Logger.debug("选择的日期: "+"DateTimePicker:${newYear}年${month + 1}月${dayOfMonth}日${hour}时${minute}分${second}秒")
            yearTv.text= "${newYear}年"
            nowTv.alpha=0.1f
            nowTv.text = ""
        }
        // Initial state: the picker starts at the current time, so the "现在" marker is fully
        // visible.
        yearTv.text = "${dt.year}年"
        nowTv.alpha=0.8f
        nowTv.text ="现在"
    }

    private fun showFrequencyDialog(context: Context) {
        val builder = AlertDialog.Builder(context)
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_frequency, null)
        view.findViewById<View>(R.id.dialog_frequency_1).setDebouncedClickListener({
            frequencyDialog?.dismiss()
            frequencyDialog = null
            updateFrequencyText(1)
        })
        view.findViewById<View>(R.id.dialog_frequency_2).setDebouncedClickListener({
            frequencyDialog?.dismiss()
            frequencyDialog = null
            updateFrequencyText(2)
        })
        view.findViewById<View>(R.id.dialog_frequency_cancel).setDebouncedClickListener({
            frequencyDialog?.dismiss()
            frequencyDialog = null
        })
        builder.setView(view)
        frequencyDialog = builder.create()
        frequencyDialog?.show()
        frequencyDialog?.window?.let { window ->
            window.setBackgroundDrawable(null)
            val wlp: WindowManager.LayoutParams = window.attributes
            wlp.gravity = Gravity.BOTTOM
            wlp.width = DeviceUtils.getScreenMinSize()
            wlp.dimAmount = 0.3f
            window.attributes = wlp
        }
    }

    // Set while a reminder request is in flight; cleared again only on failure
    private var submitting = false
    private fun sendReminder(content: String?) {
        // Nothing was picked, so the reminder is sent for the current minute.
        if (reminderTimeMillis == 0L) {
            reminderTimeMillis = System.currentTimeMillis()
        }
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        val date = format.format(reminderTimeMillis)
        // Shown before the submitting check, so taps during an in-flight request still show this
        // toast but send nothing.
        showToast("发送提醒")
        if (submitting) {
            return
        }
        submitting = true
        // The format drops seconds, so ":00" is appended. For example, a formatted "…-05 14:30"
        // becomes "…-05 14:30:00".
        val param =
            SetReminderParam("$date:00", frequency, content ?: "")
        param.nick = LoginManager.getUserName()
        param.avatar = LoginManager.getUserAvatar()
        val deviceInfo = LoginManager.deviceInfo
        // Calling toString on the nullable value gives the text "null" when there is no device
        // info.
        param.uid = deviceInfo?.friendId.toString()
        // On success the flag is left set, since the fragment dismisses itself. On error the flag
        // is cleared so confirm can retry.
        CameraApi.setReminder(param, {
            showToast("提醒成功")
            Analytics.trackRemindSuccess()
            dismiss()
        }, { error, code ->
            submitting = false
            showToast("设置提醒失败：$error $code")
        })

    }

    /**
     * The host activity must be a CommonActivity, or this cast throws. Once the dialog has left
     * its activity (closed while a request was in flight), nothing is shown.
     */
    private fun showToast(msg: String?) {
        (activity as CommonActivity?)?.showToast(msg.toString())
    }

    /**
     * Runs on each resume. It makes the dialog window transparent and full-screen with a 0.5 dim,
     * so the layout supplies its own visible background.
     */
    override fun onResume() {
        super.onResume()
        val dialog = dialog
        if (dialog != null) {
            val window = dialog.window ?: return
            val lp = window.attributes
            lp.dimAmount = 0.5f
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.setFlags(
                WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND
            )
            lp.gravity = Gravity.CENTER
            window.attributes = lp
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }
    }

    /**
     * The isAdded check stops a second show on this same instance. The class name string is the
     * fragment tag.
     */
    fun showIfNotAdded(activity: FragmentActivity) {
        if (!isAdded) {
            show(activity.supportFragmentManager, javaClass.toString())
        }
    }

}
