/*
 * A bottom-sheet dialog that lists the account holder and their members and either starts a call
 * or hands back the picked user. The two static openers call setContentView first, which inflates
 * the layout and looks up every view. They then call showMembers to build the rows, and show plays
 * a slide-up entrance. Tapping a row leads to onMemberSelected: in pick mode it passes the user to
 * the listener; otherwise it starts a call only once the protocol box is checked. dismiss plays an
 * exit animation first and closes the window when that ends, using the animating flag to ignore
 * repeat requests.
 */
package com.galmenix.android.sdk.module.call.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.b.a.f;
import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.account.HHUserPro;
import com.galmenix.android.sdk.module.call.data.entity.CallMemberEntity;
import com.galmenix.android.sdk.module.member.data.Members;
import com.galmenix.android.sdk.uikit.adapter.BaseAdapter;
import com.galmenix.android.sdk.uikit.utils.DensityUtils;

import java.util.List;

/**
 * 呼叫选择弹框
 */

public class CallDialog extends Dialog {
    private View rootView;
    private RecyclerView memberList;
    private ImageView protocolCheck;
    private View bottomView;

    private View protocolLayout;
    private Members members;

    private CallWidgetListener callback;

    //动画
    private boolean animating = false;
    //模式
    private boolean pickMode = false;
    private UserPickListener pickListener;

    private CallDialog(Context context) {
        super(context, R.style.HHUI_BottomSheet);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clearing the decor padding lets the sheet reach the screen edges. The attributes below
        // then pin it to the bottom at full width, with its height following the content.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

    @Override
    public void setContentView(int layoutResId) {
        // The inflated root is kept because both animations run on it. It is inflated without a
        // parent and then installed as the content view.
        rootView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
        super.setContentView(rootView);
        // Every field that showMembers and enablePickMode touch is assigned here, so this must run
        // before either of them.
        initViews();
    }

    private void initViews() {
        bottomView = rootView.findViewById(R.id.bottom);
        rootView.findViewById(R.id.dialog_close).setOnClickListener(v -> onCloseClick(v));
        CallAlerts.setupProtocolTips(rootView.findViewById(R.id.protocol_tips));
        memberList = rootView.findViewById(R.id.members);
        memberList.setLayoutManager(new LinearLayoutManager(getContext()));
        memberList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        protocolCheck = rootView.findViewById(R.id.check_protocol);
        protocolCheck.setOnClickListener(v -> onProtocolCheckClick(v));
        protocolLayout = rootView.findViewById(R.id.hh_protocol_layout);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onProtocolCheckClick(View v) {
        protocolCheck.setSelected(!protocolCheck.isSelected());
    }

    private void showMembers(Members members) {
        this.members = members;
        List<CallMemberEntity> entities = CallMemberEntity.createList(getContext(), members, pickMode);
        // With 4 or more rows, the list is fixed at 187dp so it scrolls inside the sheet; for
        // example, 5 entries gives a 187dp list. With 3 or fewer, the list keeps its layout height
        // and the bottom view is hidden.
        if (entities.size() >= 4) {
            ViewGroup.LayoutParams lp = memberList.getLayoutParams();
            lp.height = DensityUtils.dp2px(getContext(), 187);
            memberList.setLayoutParams(lp);
        } else {
            bottomView.setVisibility(View.GONE);
        }
        MemberAdapter adapter = new MemberAdapter(entities);
        adapter.setOnItemClickListener(this::onItemClick);
        memberList.setAdapter(adapter);
    }

    private void onItemClick(BaseAdapter adapter, View view, int position) {
        // Any exception thrown while handling a selection is caught here and its message is passed
        // to f.b, so a bad tap cannot crash the dialog.
        try {
            onMemberSelected(position);
        } catch (Exception e) {
            f.b("CallDialog ItemClick Error:" + e.getMessage());
        }
    }

    /**
     * 选择了成员，0为主账号
     * 目测需要判断协议有没有勾选
     * 即将呼叫成员界面
     */
    private void onMemberSelected(int index) {
        // Nothing happens before showMembers has stored the members.
        if (members == null) return;
        if (pickMode) {
            if (pickListener != null) {
                // Position 0 is the account holder and any later position n maps to
                // memberList.get(n - 1). For example, position 2 gives memberList.get(1).
                HHUserPro user = (index == 0) ? members.user : members.memberList.get(index - 1);
                pickListener.onUserPicked(user);
            }
            dismiss();
            return;
        }
        // Call mode needs the protocol box to be selected; onProtocolCheckClick toggles it.
        // Otherwise the user sees a toast and the dialog stays open.
        if (!protocolCheck.isSelected()) {
            showProtocolAlert();
            return;
        }
        // The call has to start before dismiss, because dismiss sets callback to null.
        CallStarter.start(getContext(), index, members, false, callback);
        dismiss();
    }

    private void showProtocolAlert() {
        // Resource lookup and the toast are wrapped so a failure is only logged under the tag
        // "HH".
        try {
            showToast(getContext().getString(R.string.hh_call_protocol_alert));
        } catch (Exception e) {
            Log.e("HH", e.getLocalizedMessage());
        }
    }

    private void showToast(String toast) {
        if (TextUtils.isEmpty(toast)) return;
        Toast.makeText(getContext(), toast, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void show() {
        // The window is shown first so the root view is attached before its entrance animation
        // starts.
        super.show();
        startEnterAnimation();
    }

    @Override
    public void dismiss() {
        // While the exit animation runs, further dismiss calls are ignored.
        if (animating) return;
        startExitAnimation();
        // The callback is cleared at once, even though the window stays up until the animation
        // ends.
        callback = null;
    }

    /**
     * 入场动画
     */
    private void startEnterAnimation() {
        // rootView is only set by setContentView(int), so without it there is nothing to animate.
        if (rootView == null) return;
        // The view slides up from one of its own heights below (Y 1 to 0) while fading in from 0
        // to 1 over 200ms. fillAfter keeps the final state.
        TranslateAnimation tlAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1,
                Animation.RELATIVE_TO_SELF, 0);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(tlAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setDuration(200);
        animationSet.setFillAfter(true);
        rootView.startAnimation(animationSet);
    }

    /**
     * 出场动画
     */
    private void startExitAnimation() {
        if (rootView == null) return;
        // This mirrors the entrance: it slides down by its own height and fades to 0 over 200ms.
        TranslateAnimation tlAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(tlAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setInterpolator(new DecelerateInterpolator());
        animationSet.setDuration(200);
        animationSet.setFillAfter(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;
                // The real dismissal is posted to run after the animation callback returns.
                rootView.post(() -> dismissSafely());
            }

            private void dismissSafely() {
                try {
                    // Calling Dialog's own dismiss bypasses the override, which would otherwise
                    // start another exit animation. Any exception is caught and handed to f.b.
                    CallDialog.super.dismiss();
                } catch (Exception e) {
                    f.b(e.toString());
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rootView.startAnimation(animationSet);
    }


    /**
     * 开启拾起者模式
     */
    public CallDialog enablePickMode() {
        // pickMode is passed into CallMemberEntity.createList, so it must be set before
        // showMembers. The protocol row can only be hidden once setContentView has looked it up.
        pickMode = true;
        if (protocolLayout != null) {
            protocolLayout.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * 成员选择回调
     */
    public interface UserPickListener {
        /**
         * 选中的人
         */
        void onUserPicked(HHUserPro user);
    }


    /**
     * 展示呼叫选择框
     */
    public static void openWithCallback(Context context, Members members, CallWidgetListener callback) {
        // The constructor is private, so these two openers are the only way to build the dialog.
        CallDialog dlg = new CallDialog(context);
        dlg.setContentView(R.layout.hh_call_dialog_layout);
        dlg.showMembers(members);
        // The callback is read only when a row is picked, so setting it after showMembers is
        // enough.
        dlg.callback = callback;
        dlg.show();
    }

    /**
     * 展示呼叫选择框(拾起者模式)
     */
    public static void openWithListener(Context context, Members members, UserPickListener listener) {
        CallDialog dlg = new CallDialog(context);
        dlg.setContentView(R.layout.hh_call_dialog_layout);
        dlg.enablePickMode().showMembers(members);
        dlg.pickListener = listener;
        dlg.show();
    }
}
