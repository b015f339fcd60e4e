/*
 * Response model whose info is a list of string-to-string maps, starting empty.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespPalacePakage : BaseResponse() {
    var info: List<Map<String, String>> = ArrayList()
}
