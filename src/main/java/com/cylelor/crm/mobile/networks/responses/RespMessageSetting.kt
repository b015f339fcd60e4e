/*
 * One message setting: a type code, a type name and a status, all strings that start empty.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

/**
 * 消息设置响应实体类
 */
class RespMessageSetting :BaseResponse(){
    var msgType = ""
    var msgTypeName = ""
    var msgStatus = ""
}
