/*
 * An upload's result: the server's key for the file, and the local path UploadManager fills in.
 */
package com.galmenix.android.sdk.module.uploader;

import java.io.Serializable;

public class HHUploadResponse implements Serializable {
    public String filePath;
    public String s3key;
}
