/*
 * A LinearLayout of five share buttons that sends stored content to WeChat chat, WeChat Moments,
 * QQ, QQ Zone or Weibo. Setters only store the title, content, description, url, type and
 * listeners; onClick reads them at tap time. On a tap it passes a click throttle, checks that the
 * target app is installed, then creates a sharer, registers it and attaches a ShareCallback, which
 * unregisters the sharer in every outcome and reports numeric results. After the switch,
 * onShareFinished is sent to the result listener.
 */
package com.obdarex.homecamera.share.weights;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obdarex.common.util.AppContext;
import com.obdarex.homecamera.R;
import com.obdarex.homecamera.share.FWXShare;
import com.obdarex.homecamera.share.InstallChecker;
import com.obdarex.homecamera.share.QqShare;
import com.obdarex.homecamera.share.ShareChecker;
import com.obdarex.homecamera.share.SinaShare;
import com.obdarex.homecamera.share.model.ShareInfo;
import com.luck.picture.lib.utils.ToastUtils;

public class ShareView extends LinearLayout implements View.OnClickListener {
    private String shareTitle;
    private String shareContent;
    private String shareUrl;
    private String shareDescription;
    private String shareImageUrl;
    // 1: share with title, content and description; otherwise only the url is shared
    private int shareType = 1;

    private ShareInfo shareInfo;
    /**
     * Receives numeric result codes from the share callbacks and the finished notice from onClick.
     */
    public ShareResultListener successListener;
    public ShareItemClickListener itemClickListener;
    /**
     * Taken from the view's own context and passed to every sharer.
     */
    private Activity activity;

    /**
     * Both XML constructors run the same setup, so the view works with or without a default style
     * attribute.
     */
    public ShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public ShareView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // attachToRoot is true, so the inflated buttons become children of this view and
        // findViewById can reach them.
        LayoutInflater.from(context).inflate(R.layout.view_share, this, true);
        // The cast requires this view to be inflated with an Activity context, otherwise
        // construction throws.
        activity = (Activity) getContext();
        findViewById(R.id.wechat).setOnClickListener(this);
        findViewById(R.id.wechat_circle).setOnClickListener(this);
        findViewById(R.id.sina).setOnClickListener(this);
        findViewById(R.id.qq_friends).setOnClickListener(this);
        findViewById(R.id.qq_zone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // When the throttle rejects a tap, onClick returns at once and onShareFinished is not sent
        // either.
        if (!ShareChecker.isClickAllowed()) {
            return;
        }
        switch (v.getId()) {
            case R.id.wechat:
                if (!InstallChecker.isWechatInstalled()) {
                    ToastUtils.showToast(AppContext.INSTANCE.getApplication(), "微信未安装");
                } else {
                    final FWXShare wechatShare = new FWXShare(activity);
                    // Registered before the listener is attached and before sharing, and
                    // unregistered in each of the three callback outcomes.
                    wechatShare.register();
                    wechatShare.setShareListener(new ShareCallback() {

                        @Override
                        public void onSuccess() {
                            wechatShare.unregister();
                            if (successListener != null) {
                                successListener.onShareResult(0);
                            }
                            ToastUtils.showToast(AppContext.INSTANCE.getApplication(), "微信分享成功");
                        }

                        @Override
                        public void onFailure(String msg) {
                            wechatShare.unregister();
                            ToastUtils.showToast(AppContext.INSTANCE.getApplication(), "微信分享失败");
                        }

                        @Override
                        public void onCancel() {
                            wechatShare.unregister();
                            ToastUtils.showToast(AppContext.INSTANCE.getApplication(), "微信分享取消");
                        }
                    });
                    // Type 1 shares a webpage built from title, content, description and url; any
                    // other type passes only shareUrl to the image share.
                    if(shareType == 1){
                        wechatShare.shareWebpage(0, shareTitle, shareContent, shareDescription, shareUrl);
                    }else{
                        wechatShare.shareImage(0,shareUrl);
                    }
                }
                break;
            case R.id.wechat_circle:
                // Same flow as WeChat chat, but with 1 as the first argument to the sharer and
                // result code 1 on success.
                if (!InstallChecker.isWechatInstalled()) {
                    ToastUtils.showToast(AppContext.INSTANCE.getApplication(), "微信朋友圈未安装");
                } else {
                    final FWXShare wechatShare = new FWXShare(activity);
                    wechatShare.register();
                    wechatShare.setShareListener(new ShareCallback() {
                        @Override
                        public void onSuccess() {
                            wechatShare.unregister();
                            if (successListener != null) {
                                successListener.onShareResult(1);
                            }
                            ToastUtils.showToast(AppContext.INSTANCE.getApplication(), "朋友圈分享成功");
                        }

                        @Override
                        public void onFailure(String msg) {
                            wechatShare.unregister();
                            ToastUtils.showToast(AppContext.INSTANCE.getApplication(), "朋友圈分享失败");
                        }

                        @Override
                        public void onCancel() {
                            wechatShare.unregister();
                            ToastUtils.showToast(AppContext.INSTANCE.getApplication(), "朋友圈分享取消");
                        }
                    });
                    if(shareType == 1){
                        wechatShare.shareWebpage(1, shareTitle, shareContent, shareDescription, shareUrl);
                    }else{
                        wechatShare.shareImage(1,shareUrl);
                    }
                }
                break;
            case R.id.qq_friends:
                // QQ reports 2 on success and 3 on cancel; failure reports nothing.
                if (!InstallChecker.isQqInstalled()) {
                    ToastUtils.showToast(AppContext.INSTANCE.getApplication(), "QQ未安装");
                } else {
                    final QqShare qqShare = new QqShare(activity);
                    qqShare.register();
                    qqShare.setShareListener(new ShareCallback() {
                        @Override
                        public void onSuccess() {
                            qqShare.unregister();
                            if (successListener != null) {
                                successListener.onShareResult(2);
                            }
                            ToastUtils.showToast(AppContext.INSTANCE.getApplication(), "QQ分享成功");
                        }

                        @Override
                        public void onFailure(String msg) {
                            qqShare.unregister();
                            ToastUtils.showToast(AppContext.INSTANCE.getApplication(), "QQ分享失败");
                        }

                        @Override
                        public void onCancel() {
                            qqShare.unregister();
                            if (successListener != null) {
                                successListener.onShareResult(3);
                            }
                            ToastUtils.showToast(AppContext.INSTANCE.getApplication(), "QQ分享取消");
                        }
                    });
                    if(shareType == 1){
                        qqShare.shareToQq(shareTitle, shareContent, shareDescription, shareUrl);
                    }else{
                        qqShare.shareUrlToQq(shareUrl);
                    }
                }
                break;
            case R.id.qq_zone:
                // QQ Zone reports 3 for both success and cancel, and its non-rich path shares only
                // the url.
                if (!InstallChecker.isQqInstalled()) {
                    ToastUtils.showToast(AppContext.INSTANCE.getApplication(), "QQ未安装");
                } else {
                    final QqShare qqShare = new QqShare(activity);
                    qqShare.register();
                    qqShare.setShareListener(new ShareCallback() {
                        @Override
                        public void onSuccess() {
                            qqShare.unregister();
                            if (successListener != null) {
                                successListener.onShareResult(3);
                            }
                            ToastUtils.showToast(AppContext.INSTANCE.getApplication(), "QQZone分享成功");
                        }

                        @Override
                        public void onFailure(String msg) {
                            qqShare.unregister();
                            ToastUtils.showToast(AppContext.INSTANCE.getApplication(), "QQZone分享失败");
                        }

                        @Override
                        public void onCancel() {
                            qqShare.unregister();
                            if (successListener != null) {
                                successListener.onShareResult(3);
                            }
                            ToastUtils.showToast(AppContext.INSTANCE.getApplication(), "QQZone分享取消");
                        }
                    });
                    if(shareType == 1){
                        qqShare.shareToQzone(shareTitle, shareContent, shareDescription, shareUrl);
                    }else{
                        qqShare.shareUrlToQzone(shareUrl);
                    }
                }
                break;
            case R.id.sina:
                // Unlike the other targets, Weibo gets shareType as an argument instead of
                // branching here; success reports 4.
                if (!InstallChecker.isWeiboInstalled()) {
                    ToastUtils.showToast(AppContext.INSTANCE.getApplication(), "微博未安装");
                } else {
                    final SinaShare sinaShare = new SinaShare(activity);
                    sinaShare.register();
                    sinaShare.setShareListener(new ShareCallback() {
                        @Override
                        public void onSuccess() {
                            sinaShare.unregister();
                            if (successListener != null) {
                                successListener.onShareResult(4);
                            }
                            ToastUtils.showToast(AppContext.INSTANCE.getApplication(), "微博分享成功");
                        }

                        @Override
                        public void onFailure(String msg) {
                            sinaShare.unregister();
                            ToastUtils.showToast(AppContext.INSTANCE.getApplication(), "微博分享失败");
                        }

                        @Override
                        public void onCancel() {
                            sinaShare.unregister();
                            ToastUtils.showToast(AppContext.INSTANCE.getApplication(), "微博分享取消");
                        }
                    });
                    sinaShare.shareWebpage(shareType, shareTitle, shareContent, shareDescription, shareUrl);
                }
                break;
            default:
                break;
        }
        // Sent after any tap that passed the throttle, even when the app was missing, and it does
        // not wait for the ShareCallback result.
        if (successListener != null) {
            successListener.onShareFinished();
        }
    }

    /**
     * Result codes sent from onClick: 0 WeChat chat, 1 Moments, 2 QQ, 3 QQ Zone or a QQ cancel, 4
     * Weibo.
     */
    public interface ShareResultListener {
        void onShareResult(int type);

        /**
         * Empty default, so implementers that only need result codes can leave it out.
         */
        default void onShareFinished() {

        }
    }

    /**
     * Setters only store values; because onClick reads fields at tap time, a change made while the
     * dialog is open affects the next tap.
     */
    public void setShareType(int type) {
        this.shareType = type;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public void setDescription(String shareDescription) {
        this.shareDescription = shareDescription;
    }

    public void setShareImageUrl(String shareImageUrl) {
        this.shareImageUrl = shareImageUrl;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setShareSuccessListener(ShareResultListener successListener) {
        this.successListener = successListener;
    }

    public void setShareItemClickListener(ShareItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Declares no methods; the listener is stored but never called here.
     */
    public interface ShareItemClickListener{

    }

    /**
     * Each sharer reports its outcome through one of these methods, and every handler in onClick
     * unregisters the sharer first.
     */
    public interface ShareCallback {
        void onSuccess();

        void onFailure(String s);

        void onCancel();
    }
}
