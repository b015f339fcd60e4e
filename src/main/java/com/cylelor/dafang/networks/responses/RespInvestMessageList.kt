/*
 * Carries a page of investment messages. data wraps the message list and pageInfo holds paging
 * details; both start null, so each needs a null check. errorMsg starts empty.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.biz.message.bean.InvestMessageDTO
import com.cylelor.dafang.networks.BaseResponse

class RespInvestMessageList : BaseResponse() {
    var data: RespInvestMessageListDTO?  = null
    var pageInfo: RespInvestMesageListPageInfo? = null
    var errorMsg: String = ""

    class RespInvestMessageListDTO {
        var messageList: ArrayList<InvestMessageDTO> = ArrayList()
    }

    /**
     * Every paging value is held as a string, including hasNextPage and hasPreviousPage, so
     * callers convert it before comparing or counting.
     */
    class RespInvestMesageListPageInfo {
        var nextPage: String = ""
        var prePage: String = ""
        var size: String = ""
        var pageSize: String = ""
        var startRow: String = ""
        var pageNum: String = ""
        var hasNextPage: String = ""
        var endRow: String = ""
        var pages: String = ""
        var hasPreviousPage: String = ""
    }
}
