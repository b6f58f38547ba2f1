/*
 * Holds the case images in a serializable list so they can travel in an Intent extra. checkData
 * turns them into a new list of per-row upload state for UploadAdapter on every call.
 */
package com.galmenix.android.sdk.module.medicRecord;

import com.galmenix.android.sdk.model.HHCaseImageModel;
import com.galmenix.android.sdk.module.uploader.UploadManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UploadList implements Serializable {
    private ArrayList<HHCaseImageModel> mDatas;

    public UploadList(List<HHCaseImageModel> mDatas) {
        // The cast needs an ArrayList; any other List implementation throws ClassCastException
        // here.
        this.mDatas = (ArrayList<HHCaseImageModel>) mDatas;
    }

    public ArrayList<HHCaseImageModel> getList() {
        return mDatas;
    }

    public ArrayList<UploadAdapter.UploadItemInfo> checkData() {
        ArrayList<UploadAdapter.UploadItemInfo> items = new ArrayList<>();
        List<String> uploadingFiles = UploadManager.getInstance().getUploadingFiles();
        for (HHCaseImageModel imageModel : mDatas) {
            final UploadAdapter.UploadItemInfo info = new UploadAdapter.UploadItemInfo();
            // An image whose url is in the manager's uploading list starts with its error flag
            // set. The upload flag copies haveUpload().
            if (uploadingFiles.contains(imageModel.imageurl)) {
                info.error.set(true);
            }
            info.smallImage = imageModel.getSmallUrl();
            info.imageUrl = imageModel.imageurl;
            info.upload.set(imageModel.haveUpload());
            items.add(info);
        }
        return items;
    }
}
