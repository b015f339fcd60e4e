package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

import java.util.ArrayList

/**
 * All identifiers arrive as text and default to an empty string.
 */
class RespIMSnatch : BaseResponse() {
    var staffId = ""  // 员工ID
    var hasRelation = ArrayList<String>()  // 全部绑定的工作组  测试没有关联/废弃
    var customerNo = "" // 客户账号
    var orderId = ""
    // id   resultCode   resultMsg   staffId   customerNo   orderId
    // resultCode  200

}
