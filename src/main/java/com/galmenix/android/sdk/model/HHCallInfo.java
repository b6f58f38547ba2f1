package com.galmenix.android.sdk.model;

import com.galmenix.android.sdk.module.call.data.entity.HHDoctorInfo;

import java.io.Serializable;

/** A consultation order as the server makes it: its doctor and the call room to meet in. */
public class HHCallInfo implements Serializable {
    public String orderId;
    public HHDoctorInfo doctor;
    public int sdkAppId;
    public int roomId;
    /** The user's account in the call room, and its signature. */
    public String userId;
    public String userSig;
    public boolean audio;
    public boolean incoming;
}
