/*
 * Declares no members of its own and relies entirely on BaseResponse.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespInvestDelete : BaseResponse()
