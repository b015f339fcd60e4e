/*
 * Reply carrying a list of message groups; the list stays null until set.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse
import com.cylelor.dafang.networks.models.MessageGroup

class RespMessageGroup : BaseResponse() {
    var info: MutableList<MessageGroup>? = null
}
