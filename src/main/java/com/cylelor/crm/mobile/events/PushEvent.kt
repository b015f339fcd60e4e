package com.cylelor.crm.mobile.events

import com.calnonex.koala.eventhub.IEvent

/**
 *推送消息点击事件
 */
class PushEvent : IEvent {
    //消息类型...
    var type: String = ""
    //消息指令
    var direct: String = ""
    //附加参数
    var params: String = ""
}
