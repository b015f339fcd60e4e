/*
 * Response model whose TodayNewStock list is nullable and starts null, so callers must null-check
 * it.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse
import com.cylelor.dafang.networks.models.TodayNewStock

class RespTodayNewStock : BaseResponse() {
    var info: List<TodayNewStock>? = null
}
