/*
 * Carries staffId, customerNo and orderId strings plus hasRelation, a list of strings that starts
 * empty.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespIMSnatch : BaseResponse() {
    var staffId: String = ""
    var hasRelation: ArrayList<String> = arrayListOf()
    var customerNo: String = ""
    var orderId: String = ""
}
