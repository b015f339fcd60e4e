/*
 * Holds a user's profile fields as strings, each empty by default; jobTitle and
 * staticAccelerateUrl are read-only, and staticAccelerateUrl alone is nullable and null by
 * default.
 */
package com.cylelor.dafang.networks.models

class UserInfo {
    var nickName:String = ""
    var userId:String = ""
    var account:String = ""
    var address:String = ""
    var deptAddress:String = ""
    var branchCode:String = ""
    var branchName:String = ""
    var branchTel:String = ""
    var mobile:String = ""
    var photo:String = ""
    var tel:String = ""
    val jobTitle:String = ""
    var cardOpen:String = ""
    var licenseNumber:String = ""
    var deptTel:String = ""
    var type:String = ""
    var qrcode:String = ""
    var organize:String = ""
    var ext:String = "" // 是否是开通基金业务公私募
    val staticAccelerateUrl:String? = null // 营销静态资源加速地址


}
