/*
 * Mirrors the reply's nesting: data, then patient, then its medicrecords list. Each record holds a
 * summary, and the summary holds the doctor. Every level is a reference that can be null, so
 * readers check each step.
 */
package com.obdarex.homecamera.bean;

import java.util.List;

/**
 * The video-doctor service's reply with a patient's medical records.
 */
public class MedicRecordsResult {
    public DataBean data;

    public static class DataBean {
        public PatientBean patient;

        public static class PatientBean {
            public List<MedicrecordsBean> medicrecords;

            public static class MedicrecordsBean {
                public long createTime;
                public String patientName;
                public String patientId;
                /**
                 * A long here, while the flat row keeps medicRecordId as a String, so copying it
                 * across needs a conversion.
                 */
                public long medicRecordId;
                public SummaryBean medicRecordSummaryData;

                public static class SummaryBean {
                    public String diagnose;
                    public String diseaseDescn;
                    public DoctorBean medicRecordDoctorData;

                    public static class DoctorBean {
                        public String name;
                        public String dept;
                    }
                }
            }
        }
    }
}
