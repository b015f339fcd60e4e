package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse
import com.cylelor.dafang.networks.models.Upgrade

/**
 * 升级信息的返回
 */

class RespUpgrade : BaseResponse() {
    val info: Upgrade = Upgrade()
}
