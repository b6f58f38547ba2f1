package com.galmenix.android.sdk.module.account;

import java.io.Serializable;

public class VipProduct implements Serializable {
    public String productStatusDescn;
}
