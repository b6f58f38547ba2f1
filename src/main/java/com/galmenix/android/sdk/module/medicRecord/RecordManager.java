/*
 * Owns one MRecordInfo per screen and feeds it from two sources: content-picker results and paths
 * queued with addPhoto, both reported through handleResult. Each accepted photo is added to the
 * record, then uploaded to the current order through the shared UploadManager. This class receives
 * that manager's callbacks and maps them back to the record by file path. Call setOrderId before
 * photos arrive and forward the activity's results to handleResult. Call release at the end to
 * leave the uploader and drop the record's listeners.
 */
package com.galmenix.android.sdk.module.medicRecord;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galmenix.android.sdk.model.HHCaseImageModel;
import com.galmenix.android.sdk.module.uploader.HHUploadResponse;
import com.galmenix.android.sdk.module.uploader.UploadListener;
import com.galmenix.android.sdk.module.uploader.UploadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the photos of a call to the doctor: a photo taken in the call or picked from the gallery
 * joins the call's record and is uploaded to its order.
 */
public class RecordManager implements UploadListener {
    public interface RecordListener {
        /** The gallery opened (true) or closed (false). */
        void onStateChanged(boolean open);
    }

    private static final int REQUEST_TAKE = 10006;
    private static final int REQUEST_PICK = 10007;

    private final Activity activity;
    private MRecordInfo record = new MRecordInfo();
    /**
     * Paths from addPhoto wait here until a REQUEST_TAKE result arrives. The list is guarded by
     * this, which both addPhoto and handleResult lock.
     */
    private final List<String> taken = new ArrayList<>();
    private String orderId;
    private Runnable updateListener;
    private RecordListener recordListener;

    public RecordManager(Activity activity) {
        this.activity = activity;
        // Registered in the constructor, so this instance hears upload callbacks until release
        // removes it.
        UploadManager.getInstance().addListener(this);
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setOnUpdateListener(Runnable listener) {
        updateListener = listener;
    }

    public void setRecordListener(RecordListener listener) {
        recordListener = listener;
    }

    public MRecordInfo getUploadData() {
        return record;
    }

    public void choosePhotos() {
        if (recordListener != null) recordListener.onStateChanged(true);
        activity.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_PICK);
    }

    /** A saved photo file, sent once its result comes back. */
    public synchronized void addPhoto(String path) {
        if (path != null) taken.add(path);
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        // The picker is reported closed before the result code is checked, so a cancelled pick
        // still closes it.
        if (requestCode == REQUEST_PICK && recordListener != null) recordListener.onStateChanged(false);
        if (resultCode != Activity.RESULT_OK) return;
        if (requestCode == REQUEST_PICK && data != null && data.getData() != null) {
            // The picked content URI string becomes the path that later upload callbacks are
            // matched against.
            upload(data.getData().toString());
        } else if (requestCode == REQUEST_TAKE) {
            List<String> paths;
            synchronized (this) {
                // Copy and clear happen under one lock, so a path added meanwhile waits for the
                // next result instead of being lost or sent twice.
                paths = new ArrayList<>(taken);
                taken.clear();
            }
            for (String path : paths) upload(path);
        }
    }

    private void upload(String path) {
        HHCaseImageModel photo = new HHCaseImageModel();
        photo.imageurl = path;
        // Added before the upload starts, so a callback for this path can already find it.
        record.add(photo);
        UploadManager.getInstance().upload(activity, orderId, path);
    }

    @Override
    public void onUploadSuccess(HHUploadResponse response) {
        HHCaseImageModel photo = record.find(response.filePath);
        // Callbacks for paths not in this record are ignored.
        if (photo == null) return;
        photo.s3key = response.s3key;
        // Progress is record-wide, so the success of any photo sets it to 100.
        record.setProgress(100, false);
        if (updateListener != null) updateListener.run();
    }

    @Override
    public void onUploadError(String error, String filePath) {
        // Keeps the last progress value and only raises the error flag.
        if (record.find(filePath) != null) record.setProgress(record.getUploadProgress(), true);
    }

    @Override
    public void onUploadProgress(int progress, String filePath) {
        if (record.find(filePath) != null) record.setProgress(progress, false);
    }

    public void saveState(Bundle out) {
        out.putSerializable("hh_record", record);
    }

    public void restoreState(Bundle saved) {
        MRecordInfo restored = (MRecordInfo) saved.getSerializable("hh_record");
        // A missing entry leaves the current record in place.
        if (restored != null) record = restored;
    }

    public void release() {
        UploadManager.getInstance().removeListener(this);
        record.release();
    }
}
