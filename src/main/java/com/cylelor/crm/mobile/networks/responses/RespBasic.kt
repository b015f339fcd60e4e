/*
 * Response type that adds no fields of its own to BaseResponse.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

class RespBasic : BaseResponse()
