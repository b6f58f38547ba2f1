package com.galmenix.android.sdk.module.activate.data;

import java.io.Serializable;

public class ActiveResult implements Serializable {
    public String tips;
}
