package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

class RespTrainingLive : BaseResponse() {
    var info: RespTrainingCourse.RespTrainingCourseDTO? = null
}
