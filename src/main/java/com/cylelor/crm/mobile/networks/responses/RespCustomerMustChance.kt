/*
 * Response nesting two integer counts two levels deep. Readers must null-check info and response
 * before reading mustNum or chanceNum.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

class RespCustomerMustChance : BaseResponse() {
    var info: RespCustomerMustChanceChild? = null

    class RespCustomerMustChanceChild {
        var response: RespCustomerMustChanceDTO? = null
    }

    class RespCustomerMustChanceDTO {
        var mustNum:Int = 0
        var chanceNum:Int = 0
    }
}
