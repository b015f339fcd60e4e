/*
 * Response body listing service packages, each described by type, name, description and id
 * strings.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

import java.util.ArrayList

class RespCustomerServicePackage : BaseResponse() {
    class RespCustomerServicePackageDTO {
        var PKG_TYPE = ""   // 服务包类型 1-专业版；2-专家版
        var PKG_NAME = ""   // 专业版增值套餐；专家版增值套餐
        var VALUE_DESC = "" // 服务内容描述
        var PACKAGE_ID = "" // 服务包id
    }

    /**
     * Starts as an empty list rather than null.
     */
    var info: List<RespCustomerServicePackageDTO> = ArrayList()
}
