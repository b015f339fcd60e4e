/*
 * Wraps a mutable list of RespMessageSetting items that starts empty.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

class RespMessageSettingGroup : BaseResponse(){
    var info: MutableList<RespMessageSetting> = mutableListOf()
}
