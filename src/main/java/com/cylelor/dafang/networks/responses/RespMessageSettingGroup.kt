/*
 * Reply holding a list of message settings; the list starts empty, not null.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespMessageSettingGroup : BaseResponse() {

    var info = mutableListOf<RespMessageSetting>()
}
