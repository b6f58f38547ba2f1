/*
 * Serializable holder of a multi-party order's id and invited doctors. MultiVideoPresenter keys
 * each doctor by login uuid, and a null list leaves no doctor registered.
 */
package com.galmenix.android.sdk.video.multi.entity;

import com.galmenix.android.sdk.module.call.data.entity.HHDoctorInfo;

import java.io.Serializable;
import java.util.List;

/** A multi-party order: the doctors invited into its room besides the main doctor. */
public class MultiOrderInfo implements Serializable {
    public String orderId;
    public List<HHDoctorInfo> inviteDoctors;
}
