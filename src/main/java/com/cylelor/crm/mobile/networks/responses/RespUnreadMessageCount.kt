package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

class RespUnreadMessageCount : BaseResponse() {
    var info: Int = 0
}
