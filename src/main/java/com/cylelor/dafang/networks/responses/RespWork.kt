package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse
import com.cylelor.dafang.networks.models.Banner
import com.cylelor.dafang.networks.models.Navigation

class RespWork : BaseResponse() {
    var info: Work = Work()

    class Work {
        var banners: List<Banner>? = null
        var navigation: Navigation? = null
    }
}
