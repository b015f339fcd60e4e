package com.cylelor.crm.mobile.push.transmit

class GPushDTO {
    //跳转类型
    var pushType: String?= null
    //跳转地址
    var targetUrl: String? = null
    //标题
    var title: String? = null
    //内容
    var body: String? = null
    //活动ID
    var eventId: String? = null
    //推送标题
    var pushTitle: String? = null
    //发布时间
    var publishDate: String? = null
    //icon
    var icon: String? = null

    /**
     * A JSON string passed to the router. It is replaced for the XFBY push type.
     */
    var params: String? = null
}
