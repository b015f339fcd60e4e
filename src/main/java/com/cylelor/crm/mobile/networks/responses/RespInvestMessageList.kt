package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.biz.message.bean.InvestMessageDTO
import com.cylelor.crm.mobile.networks.BaseResponse

import java.util.ArrayList

/**
 * 工作消息列表
 */
class RespInvestMessageList : BaseResponse() {
    var errorMsg = ""

    /**
     * Every paging value, flags included, is text, so hasNextPage reads "false" rather than a
     * boolean. The sample's isFirstPage and isLastPage have no field to land in.
     */
    class RespInvestMesageListPageInfo{
        var pageNum = ""
        var pageSize = ""

        var size = ""
        var startRow = ""
        var endRow = ""
        var pages = ""
        var prePage = ""
        var nextPage = ""
        var hasPreviousPage = ""
        var hasNextPage = ""
    }
    class  RespInvestMessageListDTO{
        var messageList = ArrayList<InvestMessageDTO>()
    }

    var pageInfo: RespInvestMesageListPageInfo? = null

    /**
     * Null until set; the messageList inside starts empty.
     */
    var data: RespInvestMessageListDTO? = null
}

/**
 *{
"pageInfo":{
"pageNum":"1",
"pageSize":"10",
"size":"2",
"startRow":"0",
"endRow":"1",
"pages":"1",
"prePage":"0",
"nextPage":"0",
"isFirstPage":"true",
"isLastPage":"true",
"hasPreviousPage":"false",
"hasNextPage":"false"
},
"data":{
"messageList":[
{
"count":"1",
"nickName":"",
"messageDate":"",
"messageContent":""
},
{
"count":"1",
"nickName":"",
"messageDate":"",
"messageContent":""
}
]



}

 */
