/*
 * Serializable state of one prescription card's drug order, linked to its e-prescription through
 * mEleData.
 */
package com.galmenix.android.sdk.module.drug.rx;

import com.galmenix.android.sdk.module.drug.ele.EleData;

import java.io.Serializable;

/**
 * A drug order of a prescription card: its count and the text of its button.
 */
public class RxData implements Serializable {
    public int mDrugCount;
    public String mBtnStr;
    public String mDrugOrderId;
    public String mMessageId;
    public EleData mEleData;
}
