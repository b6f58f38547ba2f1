/*
 * Maps a user profile onto real-name form data, compares an entered name with the one on record,
 * and builds display text.
 */
package com.galmenix.android.sdk.module.realname;

import android.content.Context;
import android.text.TextUtils;

import com.galmenix.android.sdk.R;
import com.galmenix.android.sdk.module.account.HHUserPro;
import com.galmenix.android.sdk.module.drug.rx.RealName;
import com.galmenix.android.sdk.module.realname.model.RealNameInfo;

public class RealNameUtils {
    public static RealNameInfo toRealNameInfo(HHUserPro user) {
        RealNameInfo info = new RealNameInfo();
        // A null user gives an empty RealNameInfo with every field null, rather than null.
        if (user != null) {
            info.name = user.realName;
            info.relation = user.relation;
            info.gender = user.sex;
            info.age = user.age;
        }
        return info;
    }

    /** Whether the entered name is the one on record; a user with no name on record matches any. */
    public static boolean isMatch(RealNameInfo info, RealName realName) {
        // Names are compared exactly, so case and spaces count.
        return info == null || TextUtils.isEmpty(info.name) || TextUtils.equals(info.name, realName.name);
    }

    public static void appendPart(StringBuilder builder, String part) {
        if (TextUtils.isEmpty(part)) return;
        // A space goes only between parts, and empty parts are skipped, so appending "A", "" and
        // "B" gives "A B".
        if (builder.length() > 0) builder.append(' ');
        builder.append(part);
    }

    public static String formatPart(Context context, String part) {
        return part == null ? "" : part.trim();
    }

    public static String formatGenderAge(Context context, String gender, String age) {
        // A null gender or age becomes an empty string, so the formatted text never shows null.
        return context.getString(R.string.hh_real_name_gender_age, gender == null ? "" : gender, age == null ? "" : age);
    }
}
