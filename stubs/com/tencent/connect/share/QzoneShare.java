// Stand-in for the QQ Open SDK's share type for QQ Zone (not served by Maven Central); the title,
// summary and link keys are QQShare's.
package com.tencent.connect.share;

public class QzoneShare {
    public static final String SHARE_TO_QZONE_KEY_TYPE = "req_type";
    public static final int SHARE_TO_QZONE_TYPE_IMAGE_TEXT = 1;
}
