/*
 * Package-private wrapper that carries a list of PhotoItem in its photos field.
 */
package com.galmenix.android.sdk.module.medicRecord;

import java.util.ArrayList;
import java.util.List;

class PhotoPayload {
    List<PhotoItem> photos;

    PhotoPayload(ArrayList<PhotoItem> photos) {
        this.photos = photos;
    }
}
