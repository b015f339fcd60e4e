/*
 * Plain holder of user and branch profile fields. All are strings starting empty except
 * staticAccelerateUrl, which starts null.
 */
package com.cylelor.crm.mobile.networks.models

class UserInfo {

    /**
     * Nullable, and only this class can assign it because its setter is private.
     */
    var staticAccelerateUrl: String? = null
        private set
    var branchCode: String = ""
    var branchName: String = ""
    var branchTel: String = ""
    var ext: String = ""
    var nickName: String = ""
    var userId: String = ""
    var account: String = ""
    var address: String = ""
    var deptAddress: String = ""
    var mobile: String = ""
    var photo: String = ""
    var tel: String = ""
    /**
     * Unlike its neighbours this is a val, so it can't be reassigned.
     */
    val jobTitle: String = ""
    var cardOpen: String = ""
    var licenseNumber: String = ""
    var deptTel: String = ""
    var type: String = ""
    var qrcode: String = ""
    var organize: String = ""

}
