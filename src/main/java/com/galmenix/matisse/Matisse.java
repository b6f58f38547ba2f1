/*
 * Reads the picked files' Uris from a picker's result Intent under the key extra_result_selection;
 * the list is null when that extra is absent.
 */
package com.galmenix.matisse;

import android.content.Intent;
import android.net.Uri;

import java.util.List;

public class Matisse {
    /** The picked files of a picker's result. */
    public static List<Uri> obtainResult(Intent data) {
        return data.getParcelableArrayListExtra("extra_result_selection");
    }
}
