/*
 * The item layout is fixed in the constructor, and convert fills one row per record.
 */
package com.obdarex.homecamera.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obdarex.homecamera.R;
import com.obdarex.homecamera.bean.MedicRecordsInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The medical-record list: date, patient, diagnosis and doctor of each consultation.
 */
public class MediaRecordsAdapter extends BaseQuickAdapter<MedicRecordsInfo, BaseViewHolder> {
    public MediaRecordsAdapter() {
        super(R.layout.item_media_record);
    }

    @Override
    protected void convert(BaseViewHolder helper, MedicRecordsInfo item) {
        // createTime is epoch milliseconds shown in the device's zone, with a fresh formatter per
        // row. The doctor text is the name, then a space, then the dept. It is empty when the name
        // is null, and a null dept leaves the name with a trailing space.
        helper.setText(R.id.tvRecordTime, new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(item.createTime)))
                .setText(R.id.tvPatientName, item.patientName)
                .setText(R.id.tvDiagnose, item.diagnose)
                .setText(R.id.tvDoctor, item.doctorName == null ? "" : item.doctorName + " " + (item.doctorDept == null ? "" : item.doctorDept));
    }
}
