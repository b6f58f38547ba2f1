/*
 * Screen that shows the current TRTC user id and starts a video call. initViews reads the user
 * model from UserModelManager. clickLoginIm takes the id typed into the EditText, wraps it in a
 * one-element array and hands it to TUICallingImpl as a video call.
 */
package com.obdarex.homecamera.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.obdarex.homecamera.R
import com.tencent.liteav.basic.UserModelManager
import com.tencent.liteav.trtccalling.TUICalling
import com.tencent.liteav.trtccalling.TUICallingImpl

class VideoChatActivity : BaseActivity() {
    override fun initViews() {
        super.initViews()
        var userModel = UserModelManager.getInstance().userModel
        findViewById<TextView>(R.id.video_chat_tv).text = "TRTC currentUserId = " + userModel.userId
    }

    fun clickLoginIm(view: View) {
        var userIdInput = findViewById<EditText>(R.id.trtc_userid_et)
        var userIds: Array<String?> = Array(1){userIdInput.text.toString()}
        TUICallingImpl.sharedInstance(application).call(userIds, TUICalling.Type.VIDEO)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_chat_activity
    }

}
