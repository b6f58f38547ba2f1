/*
 * Serializable e-prescription link built from a drug card.
 */
package com.galmenix.android.sdk.module.drug.ele;

import com.galmenix.android.sdk.module.card.DrugJson;

import java.io.Serializable;

/**
 * An e-prescription: its order and page.
 */
public class EleData implements Serializable {
    public String drugOrderId;
    public String url;

    public static EleData getEleUrl(DrugJson json) {
        EleData data = new EleData();
        // A null card still yields a non-null EleData with both fields null, which EleLauncher
        // then ignores because its url is empty.
        if (json != null) {
            data.drugOrderId = json.drugOrderId;
            data.url = json.eleUrl;
        }
        return data;
    }
}
