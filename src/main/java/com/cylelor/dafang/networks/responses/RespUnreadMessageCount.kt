package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespUnreadMessageCount : BaseResponse() {
    // 存放未读消息的条目数
    var info: Int = 0
}
