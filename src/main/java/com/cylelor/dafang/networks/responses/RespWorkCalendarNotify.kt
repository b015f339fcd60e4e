package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespWorkCalendarNotify : BaseResponse() {
    var info: Map<String, String> = mutableMapOf()
}
