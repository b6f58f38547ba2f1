/*
 * A serializable holder for the qrCode string that a response carries.
 */
package com.galmenix.android.sdk.module.video.widget.chat.qr;

import java.io.Serializable;

public class TVQrResultData implements Serializable {
    public String qrCode;
}
