/*
 * A reply holding an order whose only field here is the appointment start time.
 */
package com.galmenix.android.sdk.module.video.data.entity;

import java.io.Serializable;

public class ExpertDetailResult implements Serializable {
    public OrderInfo orderInfo;

    public static class OrderInfo implements Serializable {
        /** Start of the appointment, in milliseconds. */
        public long time;
    }
}
