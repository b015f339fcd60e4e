/*
 * Response body adding a result code and message, both held as strings that default to empty.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

class RespIMInvestAuth : BaseResponse() {
    var resultCode = ""  // 判断返回码 ('200':成功，403:签名没有通过，5015:身份失效，请重新登录)
    var resultMsg = ""  // 判断接口没有报网络错误时抛出的提示信息
}
