/*
 * Response body holding at most one system dialog record with id, title, content, link, status and
 * creation time.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

class RespHomeWorkSystemDialog : BaseResponse() {
    class RespHomeWorkSystemDialogDTO {
        var id = ""
        var title = ""
        var content = ""
        var link = ""
        var status = ""
        var created = ""
    }

    var info: RespHomeWorkSystemDialogDTO? = null
}
