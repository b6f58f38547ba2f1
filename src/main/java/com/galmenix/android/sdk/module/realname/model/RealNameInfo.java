/*
 * Plain holder of form prefill values. RealNameUtils.toRealNameInfo fills the name, relation,
 * gender and age, and leaves phone and remark null.
 */
package com.galmenix.android.sdk.module.realname.model;

/**
 * What is known of a user's identity, to prefill the real-name form.
 */
public class RealNameInfo {
    public String phone;
    public String name;
    public String relation;
    public String remark;
    public String gender;
    public String age;

    public void setName(String name) {
        this.name = name;
    }
}
