package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

class RespWorkCalendarNotify : BaseResponse() {
    var info: Map<String, String> = linkedMapOf()
}
