package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse
import com.cylelor.crm.mobile.networks.models.Upgrade

class RespUpgrade : BaseResponse() {
    val info = Upgrade()
}
