package com.galmenix.android.sdk.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * A photo or video of the patient's case: imageurl is the local file, s3key its key on the server
 * once it is uploaded.
 */
public class HHCaseImageModel implements Serializable {
    public String imageurl;
    public String s3key;

    public String getSmallUrl() {
        return imageurl;
    }

    public boolean haveUpload() {
        return !TextUtils.isEmpty(s3key);
    }
}
