// Stand-in for the HTSmart wristband2 SDK (not served by any registry): the day's summary data.
package com.htsmart.wristband2.bean.data;

public class TotalData {
    public int step;
    public float distance;
    public float calorie;
}
