/*
 * Carries one IMOrderInfo object plus paging counters; all are vals, set at construction to zero
 * or a fresh IMOrderInfo.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse
import com.cylelor.dafang.networks.models.IMOrderInfo

class RespIMOrderInfo : BaseResponse() {
    val nextPageIndex: Int = 0
    val totalElements: Int = 0
    val totalPages: Int = 0
    val info: IMOrderInfo = IMOrderInfo()
}
