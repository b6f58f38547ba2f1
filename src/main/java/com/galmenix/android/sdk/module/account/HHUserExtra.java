package com.galmenix.android.sdk.module.account;

import java.io.Serializable;

public class HHUserExtra implements Serializable {
    public String guardianName;
    public String guardianCardInfo;
}
