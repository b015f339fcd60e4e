package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse
import com.cylelor.dafang.networks.models.WorkAdv

/**
 * @describe 工作台的轮播广告
 */
class RespWorkAd :BaseResponse(){
    var info:WorkAdv= WorkAdv()
}
