package com.galmenix.android.sdk.base.user;

import java.io.Serializable;

public class HHUser implements Serializable {
}
