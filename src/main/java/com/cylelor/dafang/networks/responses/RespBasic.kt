/*
 * Adds no members to BaseResponse and only gives it a concrete subclass.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespBasic : BaseResponse() {
}
