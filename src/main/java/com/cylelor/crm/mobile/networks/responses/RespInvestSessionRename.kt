/*
 * Rename response: a result code and message plus an optional session record with its name, type,
 * tag, introduce text and creation fields, all strings.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

/**
 * 新投教
 */
class RespInvestSessionRename: BaseResponse() {
    var session: RenameSessionDTO? = null
    var resultCode = ""
    var resultMsg = ""

    class RenameSessionDTO {
        var id = ""
        var name = ""
        var userHeader = ""
        var type = ""
        var tag = ""
        var introduce = ""
        var createTime = ""
        var createUser = ""
    }
}
