/*
 * Extends BaseResponse with counts nested two levels deep: info.response holds chanceNum and
 * mustNum, and either level may be null.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespCustomerMustChance : BaseResponse() {

    class RespCustomerMustChanceDTO {
        var chanceNum = 0
        var mustNum = 0
    }

    class RespCustomerMustChanceChild {
        var response: RespCustomerMustChanceDTO? = null
    }

    var info: RespCustomerMustChanceChild? = null
}
