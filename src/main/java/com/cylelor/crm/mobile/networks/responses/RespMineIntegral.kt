/*
 * Integral response with an optional record of read-only strings, such as points, signDate,
 * signNumber, levelNum and awaitPoints, each defaulting to empty.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

class RespMineIntegral : BaseResponse() {
    var info: MineIntegral? = null

    class MineIntegral {
        val id = ""
        val userId = ""
        val points = ""
        val signDate = ""
        val signNumber = ""
        val levelNum = ""
        val awaitPoints = ""
        val lastUpdated = ""
    }
}
