/*
 * Response carrying a remark plus its own result code and message, all empty by default.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

/**
 * 咨询昵称备注
 */
class RespInvestGetRemark : BaseResponse() {
    //    {"resultCode":"200","resultMsg":"操作成功","remark":"为哦为哦"}
    var remark = ""
    var resultCode = ""
    var resultMsg = ""
}
