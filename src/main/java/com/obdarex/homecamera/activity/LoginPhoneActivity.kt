/*
 * Runs SMS phone login behind a privacy-consent gate. The privacy dialog opens 300 ms after
 * initViews, and its confirm and cancel buttons come back through onClick to set privacyAgreed.
 * The user must both confirm the dialog and tick the checkbox before sendSmsCode will validate the
 * number, switch to the code panel, start a 30-second resend countdown and request the SMS. Typing
 * the fourth code digit calls loginWithSmsCode, which logs in and fetches the bound device list,
 * then opens SetUpUserInfoActivity for new users or MainActivity for everyone else. countDownTimer
 * is non-null only while a countdown runs, and switchLoginMode toggles which of the two panels is
 * visible.
 */
package com.obdarex.homecamera.activity

import android.graphics.Color
import android.os.CountDownTimer
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.easylog.core.COSEasyLog
import com.google.gson.reflect.TypeToken
import com.gyf.immersionbar.ImmersionBar
import com.obdarex.common.activity.ViewUtils
import com.obdarex.common.net.JsonUtil
import com.obdarex.common.net.ResponseCallback
import com.obdarex.common.util.DimenUtils
import com.obdarex.common.util.Logger
import com.obdarex.homecamera.R
import com.obdarex.homecamera.api.CameraApi
import com.obdarex.homecamera.bean.ResultBean
import com.obdarex.homecamera.fragment.PrivacyFragment
import com.obdarex.homecamera.util.LoginManager
import java.util.regex.Pattern

class LoginPhoneActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_login_phone
    }

    override fun applyImmersionBar() {
        ImmersionBar.with(this).statusBarColor(R.color.commonColor).statusBarDarkFont(true).navigationBarColor(R.color.commonColor).navigationBarDarkIcon(true).init()
    }

    /**
     * These lateinit views are bound in initViews, so touching them earlier throws.
     */
    lateinit var loginPhoneEt: EditText
    lateinit var loginPhoneSmsEt: EditText
    lateinit var resendSmsTv: TextView
    lateinit var sendSmstoTv: TextView
    lateinit var privacyCheckBox: CheckBox
    /**
     * Changed only by the privacy dialog's confirm and cancel buttons, which are handled in
     * onClick.
     */
    private var privacyAgreed = false
    private var privacyFragment: PrivacyFragment? = null

    override fun initViews() {
        super.initViews()
        loginPhoneEt = findViewById(R.id.login_phone_et)
        loginPhoneSmsEt = findViewById(R.id.login_phone_sms_et)
        resendSmsTv = findViewById(R.id.login_phone_resendsms)
        sendSmstoTv = findViewById(R.id.login_phone_smsto_tv)
        privacyCheckBox = findViewById(R.id.login_phone_cb)
        //使用spannable对字体进行修改，重新设置checkbox的文本内容，并在点击时显示隐私协议弹窗
        privacyCheckBox.text = SpannableString("我已阅读并同意 《个人信息保护政策》").apply {
            // The span starts at index 8, just after the seven-character lead-in and its space, so
            // only the bracketed policy title is clickable.
            setSpan(object : ClickableSpan() {
                override fun onClick(tv: View) {
                    showPrivacy()
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = Color.parseColor("#FF010101")
                    // The 14dp size is converted to pixels because TextPaint sizes are in pixels.
                    ds.textSize = DimenUtils.dpToPx(14f).toFloat()
                    ds.isFakeBoldText = true
                    ds.isUnderlineText = true
                }
            }, 8, "我已阅读并同意 《个人信息保护政策》".length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        // Without LinkMovementMethod, the ClickableSpan would not receive taps inside the checkbox
        // text.
        privacyCheckBox.movementMethod = LinkMovementMethod.getInstance()
        switchLoginMode()
        loginPhoneSmsEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Login is submitted automatically as soon as the length reaches exactly 4.
                // loginWithSmsCode then checks that all four characters are digits.
                if (loginPhoneSmsEt.text.toString().length == 4) {
                    loginWithSmsCode()
                }
            }
        })
        // The privacy dialog's buttons are not registered here. They reach onClick through the
        // listener set on the fragment in showPrivacy.
        setClickListeners(
            resendSmsTv, privacyCheckBox,
            findViewById(R.id.login_phone_sendsms_btn),
            findViewById(R.id.login_phone_sms_back)
        )
        postDelayed({
            showPrivacy()
        }, 300)
    }

    private fun showPrivacy() {
        // Dismissing first also nulls the reference, so the check below always builds a fresh
        // fragment and two dialogs are never left open.
        dismissPrivacy()
        if (privacyFragment == null) {
            privacyFragment = PrivacyFragment().apply {
                setClickListener(this@LoginPhoneActivity)
            }
        }
        privacyFragment?.showIfNotAdded(this)
    }

    private fun dismissPrivacy() {
        privacyFragment?.dismissAllowingStateLoss()
        privacyFragment = null
    }

    /**
     * @param mode 1，输入验证码模式
     */
    private fun switchLoginMode(mode: Int = 0) {
        // Both modes clear the code field, so the code panel always opens empty. Any mode other
        // than 0 shows the code panel.
        post {
            loginPhoneSmsEt.text.clear()
            if (mode == 0) {
                showView(R.id.login_phone_ll)
                hideView(R.id.login_phone_sms_ll)
                focusAndShowKeyboard(loginPhoneEt)
            } else {
                hideView(R.id.login_phone_ll)
                showView(R.id.login_phone_sms_ll)
                focusAndShowKeyboard(loginPhoneSmsEt)
            }
        }
    }

    private fun onPrivacyAgreed() {
        (application as? CameraApplication)?.apply {
            // Runs only when the application is a CameraApplication. onClick calls this only after
            // consent is confirmed and the box is checked.
            initAfterPrivacy()
        }
    }


    override fun onClick(view: View) {
        when (view.id) {
            R.id.login_phone_cb -> {
                // Before the dialog is confirmed, a tap reopens the dialog and forces the box back
                // to unchecked. After consent, each tap that leaves the box checked calls
                // onPrivacyAgreed again.
                if (!privacyAgreed) {
                    showPrivacy()
                    privacyCheckBox.isChecked = false
                }
                if (privacyAgreed && privacyCheckBox.isChecked) {
                    onPrivacyAgreed()
                }
            }
            R.id.login_phone_resendsms -> {
                // A null timer means no countdown is running, so resend is ignored while the
                // countdown shows.
                if (countDownTimer == null) {
                    showToast("重新发送验证码")
                    sendSmsCode()
                }
            }
            R.id.login_phone_sendsms_btn -> {
                // Sending requires both dialog consent and a ticked checkbox. A missing tick
                // shakes the checkbox instead of opening the dialog.
                if (!privacyAgreed) {
                    showToast("请阅读并同意 《个人信息保护政策》")
                    showPrivacy()
                } else if (!privacyCheckBox.isChecked) {
                    showToast("请勾选阅读并同意 《个人信息保护政策》")
                    val shake = AnimationUtils.loadAnimation(this, R.anim.view_shake)
                    privacyCheckBox.startAnimation(shake)
                }else{
                    sendSmsCode()
                }
            }
            R.id.login_phone_sms_back -> {
                switchLoginMode(0)
            }
            // The cancel and confirm ids belong to the privacy dialog's buttons.
            R.id.login_privacy_cancel -> {
                privacyAgreed = false
            }
            R.id.login_privacy_confirm -> {
                privacyAgreed = true
            }
            else -> {

            }
        }
    }

    private fun sendSmsCode() {
        val mobile = loginPhoneEt.text.toString()
        if (TextUtils.isEmpty(mobile)) {
            showToast("手机号不能为空")
        } else if (mobile.length != 11) {
            showToast("手机号应为11位数")
        } else if (Pattern.matches("^[1]([3-9])[0-9]{9}$", mobile)) {
            // The number is shown in 3-4-4 groups, for example "138 1234 5678".
            sendSmstoTv.text = "验证码已发送至 ${mobile.subSequence(0, 3)} ${mobile.subSequence(3, 7)} ${
                mobile.subSequence(
                    7,
                    11
                )
            }"
            // The panel switch and countdown start before the request returns. onError undoes the
            // countdown so the user can resend at once.
            switchLoginMode(1)
            startCountdown()
            CameraApi.sendSms(mobile, object : ResponseCallback() {
                override fun onSuccess(data: Any?) {
                    JsonUtil.fromJson<ResultBean<Any>>(
                        data as String?,
                        object : TypeToken<ResultBean<Any>>() {}.type
                    )?.apply {
                        // A non-zero c with a non-empty m is routed to onError. A non-zero c with
                        // an empty m shows nothing.
                        if (c != 0 && !TextUtils.isEmpty(m)) {
                            onError(m, c)
                        }
                    }
                }

                override fun onError(msg: String?, code: Int) {
                    Logger.debug("发短信失败：$code $msg")
                    showToast(msg.toString())
                    resetResendButtonLater()
                }
            })
        } else {
            switchLoginMode(0)
            showToast("请正确输入手机号")
        }
    }

    /**
     * 使用短信登录
     */
    private fun loginWithSmsCode() {
        Logger.logCallerLocation()
        val mobile = findViewById<EditText>(R.id.login_phone_et).text.toString()
        var sms = findViewById<EditText>(R.id.login_phone_sms_et).text.toString()
        // Exactly four digits are required. For example, "12a4" is rejected with a toast and no
        // request is sent.
        if (sms.isEmpty() || !Pattern.matches("^[0-9]{4}$", sms)) {
            showToast("请输入有效验证码")
            return
        }

        CameraApi.loginBySms(mobile, sms, object : ResponseCallback() {
            override fun onSuccess(data: Any?) {
                (application as CameraApplication).onLoggedIn()
                CameraApi.getBindDeviceList(object : ResponseCallback() {
                    override fun onSuccess(data: Any?) {
                        // The `new` flag on autoLoginData picks the next screen. If autoLoginData
                        // is null, the user goes straight to MainActivity.
                        val autoLoginData = LoginManager.autoLoginData
                        if (autoLoginData != null) {
                            autoLoginData.apply {
                                if (new) {
                                    //如果是新用户，跳转到设置个人信息页面
                                    COSEasyLog.onNewUser()
                                    openActivity(SetUpUserInfoActivity::class.java)
                                    finish()
                                } else {
                                    goToMain()
                                }
                            }
                        } else {
                            goToMain()
                        }
                    }

                    override fun onError(msg: String?, code: Int) {
                        // On failure, msg is shown if present and the user stays on this screen.
                        msg?.apply {
                            showToast(this)
                        }
                    }
                })
            }

            override fun onError(msg: String?, code: Int) {
                showToast(msg.toString())
            }
        })
    }

    internal fun goToMain() {
        // Finishing afterwards keeps Back from returning to the login screen.
        openActivity(MainActivity::class.java)
        finish()
    }

    private var countDownTimer: CountDownTimer? = null
    private fun startCountdown() {
        countDownTimer?.cancel()
        countDownTimer = null
        var count = 30
        // 31000 ms with 1000 ms ticks: the first tick shows 30 and each later tick shows one less.
        // The extra second leaves room for the tick that sees count 0 and resets. onFinish also
        // resets in case that tick is skipped.
        countDownTimer = object : CountDownTimer((count + 1) * 1000L, 1000) {
            override fun onFinish() {
                Logger.debug("倒计时结束了..." + count)
                resetResendButtonLater()
            }

            override fun onTick(millisUntilFinished: Long) {
                if (count == 0) {
                    resetResendButtonLater()
                } else {
                    resendSmsTv.text = "${count}秒后可重新获取"
                    resendSmsTv.setTextColor(Color.parseColor("#FF000000"))
                    resendSmsTv.alpha = 0.6f
                    count--
                }
            }
        }
        countDownTimer?.start()
    }

    internal fun resetResendButtonLater() {
        // Queued through post so network callbacks can call it too. It restores the resend label
        // and nulls the timer, which enables resend in onClick.
        post {
            resendSmsTv.text = "重新发送短信验证码"
            resendSmsTv.setTextColor(Color.parseColor("#FFFFBF05"))
            resendSmsTv.alpha = 1f
            countDownTimer?.cancel()
            countDownTimer = null
        }
    }

    override fun onBackPressed() {
        // From the code panel, Back returns to phone entry instead of leaving the screen.
        if (findViewById<View>(R.id.login_phone_sms_ll).visibility == View.VISIBLE) {
            switchLoginMode()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops ticks from updating resendSmsTv after the activity is gone.
        countDownTimer?.cancel()
        countDownTimer = null
    }

    private fun showView(vid: Int) {
        ViewUtils.show(findViewById<View>(vid))
    }

    private fun hideView(vid: Int) {
        ViewUtils.hide(findViewById<View>(vid))
    }
}
