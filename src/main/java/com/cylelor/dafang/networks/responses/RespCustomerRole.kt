/*
 * Extends BaseResponse with two lists: rule holds Navigation.Navi entries and info holds
 * CustomerGroup entries.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse
import com.cylelor.dafang.networks.models.CustomerGroup
import com.cylelor.dafang.networks.models.Navigation

class RespCustomerRole : BaseResponse(){
    val rule = ArrayList<Navigation.Navi>()
    // 客户权限配置返回的列表
    val info = ArrayList<CustomerGroup>()
}
