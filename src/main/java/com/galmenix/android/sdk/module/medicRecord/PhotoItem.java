/*
 * Holds a single photo url, fixed at construction.
 */
package com.galmenix.android.sdk.module.medicRecord;

public class PhotoItem {
    private String url;

    public PhotoItem(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
