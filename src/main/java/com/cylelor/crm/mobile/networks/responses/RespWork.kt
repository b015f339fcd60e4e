package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse
import com.cylelor.crm.mobile.networks.models.Banner
import com.cylelor.crm.mobile.networks.models.Navigation

class RespWork : BaseResponse() {
    var info = Work()

    class Work {
        var navigation: Navigation? = null
        var banners: List<Banner>? = null
    }
}
