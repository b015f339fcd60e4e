/*
 * Order info response with paging counters.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse
import com.cylelor.crm.mobile.networks.models.IMOrderInfo

class RespIMOrderInfo : BaseResponse() {
    val info: IMOrderInfo = IMOrderInfo()

    /**
     * The paging counters start at zero and have private setters, so outside code can only read
     * them.
     */
    var nextPageIndex = 0        // 下一页
        private set
    var totalElements = 0        //当前数量
        private set
    var totalPages = 0           //总页数
        private set
}
