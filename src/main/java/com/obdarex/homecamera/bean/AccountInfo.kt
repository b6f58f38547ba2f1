/*
 * Account type plus optional account; equals and copy() compare only accountType.
 */
package com.obdarex.homecamera.bean

data class AccountInfo(val accountType: String) {
    var account: String? = null
        private set

    constructor(accountType: String, account: String) : this(accountType) {
        this.account = account
    }
}
