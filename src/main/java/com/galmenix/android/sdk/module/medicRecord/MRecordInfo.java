/*
 * Serializable record of the photos sent in one call, with a single progress value and error flag
 * for the latest upload. Every change runs the registered listeners. RecordManager, in the same
 * package, adds photos and updates the progress.
 */
package com.galmenix.android.sdk.module.medicRecord;

import com.galmenix.android.sdk.model.HHCaseImageModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The photos sent during one call, with the state of their upload. */
public class MRecordInfo implements Serializable {
    private final ArrayList<HHCaseImageModel> photos = new ArrayList<>();
    private int uploadProgress;
    private boolean error;
    /**
     * Transient, so it is null after deserialization; addListener and changed check for that
     * rather than assume the list exists.
     */
    private transient List<Runnable> listeners = new ArrayList<>();

    public ArrayList<HHCaseImageModel> getPhotos() {
        return photos;
    }

    public HHCaseImageModel getLastPhoto() {
        return photos.isEmpty() ? null : photos.get(photos.size() - 1);
    }

    public int getUploadProgress() {
        return uploadProgress;
    }

    public boolean isError() {
        return error;
    }

    public void addListener(Runnable listener) {
        if (listeners == null) listeners = new ArrayList<>();
        listeners.add(listener);
    }

    public void release() {
        if (listeners != null) listeners.clear();
    }

    void add(HHCaseImageModel photo) {
        photos.add(photo);
        // A new photo restarts progress at 0 and clears the error, because the progress value
        // tracks only one upload at a time.
        uploadProgress = 0;
        error = false;
        changed();
    }

    HHCaseImageModel find(String path) {
        for (HHCaseImageModel photo : photos) {
            // Matches by exact imageurl; if two photos share a path, the first one wins.
            if (photo.imageurl.equals(path)) return photo;
        }
        return null;
    }

    void setProgress(int progress, boolean failed) {
        uploadProgress = progress;
        error = failed;
        changed();
    }

    private void changed() {
        if (listeners == null) return;
        // Iterates a copy, so a listener may add or remove listeners without a
        // ConcurrentModificationException.
        for (Runnable listener : new ArrayList<>(listeners)) listener.run();
    }
}
