package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespTwoFusionCensus : BaseResponse() {
    var info: RespTwoFusionCensusDTO? = null
        private set

    class RespTwoFusionCensusDTO {
        //统计星级，如果为空，不用渲染星级展示内容
        var TJKT = ""

        //统计评级
        var TJJH = ""

        //统计时间
        var AGGRDATE = ""

        //目前开通融资融券客户总户数
        var OPENCNT = ""

        //激活融资融券客户总户数
        var ACTIVATECNT = ""

        //本月融资规模
        var CMMARGINSUM = ""

        //上月融资规模
        var LMMARGINSUM = ""
    }
}
