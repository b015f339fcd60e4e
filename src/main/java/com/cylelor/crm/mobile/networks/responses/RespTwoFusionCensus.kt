package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

class RespTwoFusionCensus : BaseResponse() {
    var info: RespTwoFusionCensusDTO? = null
        private set

    class RespTwoFusionCensusDTO {
        var TJKT: String = ""
        var TJJH: String = ""
        // 统计时间
        var AGGRDATE: String = ""
        // 开户数
        var OPENCNT: String = ""
        // 激活客户数
        var ACTIVATECNT: String = ""
        var CMMARGINSUM: String = ""
        var LMMARGINSUM: String = ""
    }
}
