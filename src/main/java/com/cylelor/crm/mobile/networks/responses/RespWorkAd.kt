package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse
import com.cylelor.crm.mobile.networks.models.WorkAdv

class RespWorkAd : BaseResponse() {
    var info = WorkAdv()
}
