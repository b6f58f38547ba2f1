/*
 * Describes a call by type, role, users and sponsor; the group and display fields set later are
 * left out of data-class equality.
 */
package com.tencent.liteav

import com.tencent.liteav.trtccalling.TUICalling

data class TRTCCallBean(
    val mCallType: TUICalling.Type,
    val mRole: TUICalling.Role,
    val mUserIDs: List<String>,
    val mSponsorID: String?
) {
    var mGroupID: String? = null
    var mIsFromGroup: Boolean = false
    var mV10UserName: String? = null
    var mV10UserIconUrl: String? = null
}
