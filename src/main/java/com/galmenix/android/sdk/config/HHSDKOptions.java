/*
 * Collects SDK configuration as public mutable fields preset to defaults, plus a product id fixed
 * at construction and read through getSdkProductId. Callers create an instance, then overwrite
 * whichever fields they need. defaultSoundOption returns a preset for sound devices that turns the
 * camera off, forces landscape and sets the device type to SOUND.
 */
package com.galmenix.android.sdk.config;

import android.content.Context;
import android.content.pm.ActivityInfo;

public class HHSDKOptions {

    /**
     * Assigned only in the constructor and has no setter, so the product id cannot change for the
     * life of the object.
     */
    private String sdkProductId;
    public SenderConfig mSenderConfig;//发起人信息
    public String mImei;
    public HHPushConfig pushConfig;
    public MessageOptions messageOptions;
    public String messageTitle;//ios通知标题
    public boolean isDebug = false;
    public boolean isOpenCamera = true;
    /**
     * SCREEN_ORIENTATION_BEHIND keeps the same orientation as the activity beneath it in the
     * stack; defaultSoundOption overrides it with landscape.
     */
    public int mOrientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
    public boolean dev = false;
    public boolean useCustomRingSound = false;
    public boolean videoDefaultFrontCamera = true;

    public boolean enablePush = true;
    public boolean enableCallErrorToast = true;

    @Deprecated
    public int deviceDefaultRotation = 0;
    public boolean enableVideoRotateInRending = true;

    public boolean useSampleRate16K_HZ = false;
    public boolean useSampleRate48K_HZ = false;
    public boolean useSoundStreamMusic = false;
    public boolean enableHighQualityMusic = false;
    public boolean enableEffectAcousticEchoCanceler = true;

    public int localRenderRotation = 0;
    public boolean isOpenEvaluation = true;
    public boolean enableAddMember = true;
    public boolean enableAddMemberInDoc = true;
    public boolean enableMultiCall = false;
    public boolean enableVideoFullScreen = false;
    public boolean enableActivate = true;
    public boolean enableMedical = true;

    public boolean enableCustomPreviewSize = false;

    public boolean enableVipInfo = true;
    public boolean enableTvSlogan = false;

    public boolean enableCloseCamera = false;
    public boolean isCloseCameraCall = false;
    public boolean isCloseRealNameInVideo = false;
    public boolean isCloseMoreFunc = false;

    public boolean isHiddenCamera = false;
    /**
     * Stays null until a caller assigns it; nothing in this class fills it.
     */
    public Context applicationContext = null;
    public boolean isShowTVQr = false;
    public String audioSampleEx = null;
    public int audioQuality = -1;
    public int bgVolume = -1;

    public boolean showInviteInVideo = true;
    public int tvPhotoQrSize = -1;

    public String mExtensionString;

    /**
     * Null by default; within this class only defaultSoundOption assigns it.
     */
    public DeviceType mDeviceType;
    /******************************医生版定制SDK用 begin*******************************/
    public String mCoopId;
    public String mCompanySloganTip;
    /******************************医生版定制SDK用 end*******************************/

    public HHSDKOptions(final String sdkProductId) {
        this.sdkProductId = sdkProductId;
    }

    public String getSdkProductId() {
        return sdkProductId;
    }

    /**
     * Starts from the constructor's defaults and changes just three fields, so every other option
     * keeps its field default; for example, enablePush stays true.
     */
    public static HHSDKOptions defaultSoundOption(String productId) {
        HHSDKOptions options = new HHSDKOptions(productId);
        options.isOpenCamera = false;
        options.mOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        options.mDeviceType = DeviceType.SOUND;
        return options;
    }
}
