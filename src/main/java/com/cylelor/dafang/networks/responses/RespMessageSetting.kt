/*
 * A message type, its name and its status; the group reply lists these.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespMessageSetting : BaseResponse() {
    var msgType: String = ""
    var msgTypeName: String = ""
    var msgStatus: String = ""
}
