/*
 * Polling response carrying a list of poll items and a latest-message id.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse
import com.cylelor.crm.mobile.networks.models.IMPollItem

import java.util.ArrayList

/**
 * 轮询消息
 */
class RespIMPoll : BaseResponse() {
    // 最新的消息ID
    val newOrderMsgId = ""

    /**
     * Never reassigned; it starts empty.
     */
    val info = ArrayList<IMPollItem>()
}
