/*
 * Response model for a paged list of training course videos. data wraps the page with its course
 * list and paging fields. Each course carries a list of RespProds entries. Unlike most payloads
 * here, data and list are nullable and start null, so both need checks before use.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespTrainingCourse : BaseResponse() {
    var data: RespTrainingCourseDATA? = null

    class RespTrainingCourseDATA {
        var list: List<RespTrainingCourseDTO>? = null
        val total: String = ""

        val pages: String = ""

        /**
         * nextPage defaults to 1, while total and pages are strings.
         */
        val nextPage: Int = 1

        /**
         * Both page flags default to false, so an unfilled page reads as neither first nor last.
         */
        var isFirstPage: Boolean = false

        var isLastPage: Boolean = false
    }


    class RespProds {
        var videoId: String = ""
        var prodSn: String = ""
        var createTime: String = ""
        var prodName: String = ""
    }


    class RespTrainingCourseDTO {

        var id: String = ""
        var videoTitle: String = ""
        var videoDesc: String = ""

        var videoUrl: String = ""
        var status: String = ""

        var attachmentPath: String = ""
        var prodType: String = ""
        var prodSn: String = ""
        var prodName: String = ""
        var createTime: String = ""
        var createBy: String = ""
        var updateTime: String = ""

        var updateBy: String = ""
        var uv: String = ""
        var pv: String = ""
        var endTime: String = ""
        var startTime: String = ""
        /**
         * learned defaults to false, and prods starts as an empty list rather than null.
         */
        var learned: Boolean = false
        var direct: String = ""
        var prods: ArrayList<RespProds> = ArrayList()
    }

}
