/*
 * Holds one customer's profile fields, all strings with empty defaults except tags and two flags.
 * The constructor's type and last are marked transient, so JVM serialization leaves them out.
 */
package com.cylelor.dafang.networks.models

class CustomerItem(@Transient
                   var type: Int = 0, @Transient
                   var last: Boolean = false) {
    var customerName: String = ""
    var mobile: String = ""
    var age: String = ""
    var gender: String = ""
    var stockAge: String = ""
    var riskLevel: String = ""
    var lastTwentyAvg: String = ""
    var becomeDate: String = ""
    var assetAll: String = ""
    var customerNumber: String = ""
    var assetFZ: String = ""
    var assetOther: String = ""
    var tradeDate: String = ""
    var predictLevel: String = ""
    /**
     * Nullable, unlike the other fields, so readers must handle a missing tag list.
     */
    var tags: List<String>? = null
    var visitsNums: String = ""// 访问次数
    var customerNo: String = ""// 客户号
    var isSmall: Boolean = false// 小客户标志
    var isAdvisor: Boolean = false// 投顾标志

    companion object {
        /**
         * type defaults to ITEM (0); FOOTER is 1.
         */
        const val ITEM = 0
        const val FOOTER = 1
    }
}
