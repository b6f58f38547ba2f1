/*
 * Serializable doctor record whose login starts as an empty object, so a freshly built instance
 * can read login.uuid without a null check.
 */
package com.galmenix.android.sdk.module.call.data.entity;

import java.io.Serializable;

/** A doctor in a consultation: name, photo and the account that joins the call room. */
public class HHDoctorInfo implements Serializable {
    public String name;
    public String photourl;
    public Login login = new Login();

    public static class Login implements Serializable {
        public long uuid;
    }
}
