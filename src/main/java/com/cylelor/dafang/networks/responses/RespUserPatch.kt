package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

/**
 * @describe 编辑用户的返回
 */
class RespUserPatch : BaseResponse()
