/*
 * Message-group response whose info is a nullable list of MessageGroup entries.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse
import com.cylelor.crm.mobile.networks.models.MessageGroup

/**
 * 消息分组响应实体类
 */
class RespMessageGroup : BaseResponse() {
    var info: List<MessageGroup>? =null
}
