package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

/**
 * 维护用户模块接口返回数据相关
 */
class RespUserPatch : BaseResponse()
