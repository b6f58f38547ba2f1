/*
 * Returned by /comment/callResult: the order id, one question with two answers, and the rating
 * tags.
 */
package com.galmenix.android.sdk.module.video.data.entity;

import java.io.Serializable;
import java.util.List;

/** What the server asks the user to rate after a call. */
public class CallResult implements Serializable {
    public String orderId;
    public Question question;
    public List<RateContent> rateContentList;
}
