/*
 * Holds a tag's text and its flag; isGood returns the same value as the public field.
 */
package com.galmenix.android.sdk.module.video.data.entity;

import java.io.Serializable;

/** A rating tag; good tags are offered for five stars, the others below. */
public class RateContent implements Serializable {
    public String content;
    public boolean good;

    public boolean isGood() {
        return good;
    }
}
