package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

/***
 *  删除投米消息
 */
class RespInvestDelete : BaseResponse() {
//    {"resultCode":"200","resultMsg":"\u5fae\u4fe1\u6d88\u606f\u5220\u9664\u6210\u529f\uff01"}
}
