/*
 * Response model listing posters, each with id, name, price, type, style and image addresses. A
 * separate style model holds three text sections and a graphic flag.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespSpecificQrcode : BaseResponse() {
    val info: List<RespSpecificQrcodeDTO> = ArrayList()

    class RespSpecificQrcodeDTO {
        val id: String = "" //海报id
        val name: String = ""//海报名称
        val image: String = ""//海报图片地址
        val price: String = ""
        val type: String = ""
        val bgImg: String = ""//海报背景图片地址
        val style: String = ""
        var userId: String = "" //用户ID

    }

    /**
     * Holds top, mid and end strings; isGraphic defaults to false.
     */
    class RespSpecificQrcodeStyle {
        val top: String = ""
        val mid: String = ""
        val end: String = ""
        var isGraphic: Boolean = false
    }
}
