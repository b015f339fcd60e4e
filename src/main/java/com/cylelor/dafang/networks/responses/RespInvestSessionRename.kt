/*
 * Rename reply: a result code and message plus the renamed session's details, which stay null
 * until set; every detail field is a String that starts empty.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

/**
 * 修改群聊名称返回
 */
class RespInvestSessionRename : BaseResponse() {
    var resultCode: String = ""
    var resultMsg: String = ""
    var session : RenameSessionDTO? = null

    class RenameSessionDTO{
        var id : String = ""
        var name : String = ""
        var userHeader : String = ""
        var createUser : String = ""
        var createTime : String = ""
        var tag : String = ""
        var type : String = ""
        var introduce : String = ""
    }


}
