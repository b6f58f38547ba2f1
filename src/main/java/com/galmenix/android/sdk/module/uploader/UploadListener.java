/*
 * Hears an upload's progress, success or error, and each callback identifies the file by its local
 * path.
 */
package com.galmenix.android.sdk.module.uploader;

public interface UploadListener {
    void onUploadSuccess(HHUploadResponse response);

    void onUploadError(String error, String filePath);

    void onUploadProgress(int progress, String filePath);
}
