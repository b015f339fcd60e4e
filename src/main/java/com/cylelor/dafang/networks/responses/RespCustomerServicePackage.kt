/*
 * Carries customer-service package records in info, which is declared non-null and starts empty,
 * so callers can iterate without a null check.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespCustomerServicePackage : BaseResponse() {
    var info: MutableList<RespCustomerServicePackageDTO> = ArrayList()

    class RespCustomerServicePackageDTO {
        var PKG_TYPE: String = ""
        var PKG_NAME: String = ""
        var VALUE_DESC: String = ""
        var PACKAGE_ID: String = ""
    }
}
