/*
 * Holds one system dialog record in info, which starts null; each of its text fields, including
 * link and status, starts as an empty string.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespHomeWorkSystemDialog : BaseResponse() {
    var info: RespHomeWorkSystemDialogDTO? = null

    class RespHomeWorkSystemDialogDTO {
        var id: String = ""
        var title: String = ""
        var content: String = ""
        var link: String = ""
        var status: String = ""
        var created: String = ""
    }
}
