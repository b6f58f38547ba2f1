/*
 * Flat row of public fields; MediaRecordsAdapter reads createTime as epoch milliseconds and joins
 * doctorName with doctorDept.
 */
package com.obdarex.homecamera.bean;

/**
 * One row of the medical-record list.
 */
public class MedicRecordsInfo {
    public long createTime;
    public String patientName;
    public String diagnose;
    public String doctorName;
    public String doctorDept;
    public String diseaseDescn;
    public String detailWebUrl;
    public String medicRecordId;
}
