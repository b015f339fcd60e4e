/*
 * Salary reply whose info is never null; its two amounts are mutable Strings that start empty.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespMineSalary : BaseResponse() {

    val info = Salary()

    class Salary {
        var xcTotalAmount = ""
        var khylAmount = ""
    }

}
