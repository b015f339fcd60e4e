/*
 * Salary response whose info is declared non-null and starts as an empty Salary holding two string
 * amounts.
 */
package com.cylelor.crm.mobile.networks.responses

import com.cylelor.crm.mobile.networks.BaseResponse

class RespMineSalary : BaseResponse() {
    val info: Salary = Salary()
    class Salary {
        var xcTotalAmount: String = ""
        var khylAmount: String = ""
    }
}
