/*
 * A serializable medication line that formats its quantity and its combined name for display.
 */
package com.galmenix.android.sdk.module.card.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class Medication implements Serializable {
    // 药品别名
    String name;
    // 药品名称
    String productName;
    // 规格
    String spec;
    // 用量
    public int count;
    // 用药时机/说明
    String remark;
    public String drugThirdId;
    public String storeId;
    // 是否处方药
    public boolean rx;

    public String getCountStr() {
        // For example, count 3 gives "x  3", and 0 or any negative count gives "".
        return count > 0 ? "x  " + count : "";
    }

    /**
     * productName followed by two spaces when it is not empty, then name and spec joined with no
     * separator. For example, "A", "B" and "10mg" give "A  B10mg", and all empty gives "".
     */
    public String namePro() {
        String result = productName;
        if (TextUtils.isEmpty(productName)) result = "";
        if (!TextUtils.isEmpty(result)) result = result + "  ";
        result += safeName() + safeSpec();
        return result;
    }

    private String safeName() {
        if (TextUtils.isEmpty(name)) return "";
        return name;
    }

    private String safeSpec() {
        if (TextUtils.isEmpty(spec)) return "";
        return spec;
    }

    public String getRemark() {
        return remark;
    }
}
