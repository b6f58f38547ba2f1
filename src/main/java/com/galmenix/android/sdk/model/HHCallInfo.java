package com.galmenix.android.sdk.model;

import java.io.Serializable;

public class HHCallInfo implements Serializable {
}
