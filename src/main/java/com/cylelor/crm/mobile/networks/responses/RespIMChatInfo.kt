package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse
import com.cylelor.crm.mobile.networks.models.IMChatItem

import java.util.ArrayList

class RespIMChatInfo : BaseResponse() {
    /**
     * Fixed reference that starts empty; each element follows the item layout in the comment
     * below.
     */
    val info = ArrayList<IMChatItem>()
}

/**
 * [
    {
      "msgId": "millisecond 的时间戳",
      "createTime": "服务器接受信息的时间戳",
      "type": "image||text",
      "content": "当type为image时表示图片地址 否则表示文本信息",
      "fromId": "发送者ID（用户或组ID）",
      "fromType": "user || server"
    }
 ]
 */
