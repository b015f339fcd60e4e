package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespTrainingLive : BaseResponse() {
    var info: RespTrainingCourse.RespTrainingCourseDTO? = null
}
