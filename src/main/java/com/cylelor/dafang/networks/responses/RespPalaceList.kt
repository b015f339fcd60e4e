/*
 * Response model for a list of monthly palace records. It extends BaseResponse with an info
 * payload that holds an update date and the item list. Every field starts as an empty string or an
 * empty list. All figures, counts included, are typed as String.
 */
package com.cylelor.dafang.networks.responses

import com.cylelor.dafang.networks.BaseResponse

class RespPalaceList : BaseResponse() {
    /**
     * Starts as an empty DTO, so info is never null before it is replaced.
     */
    var info: RepsPalaceDTO = RepsPalaceDTO()

    class RepsPalaceDTO {
        val updateDate: String = ""
        val list: List<RespPalaceListItem> = ArrayList()
    }

    /**
     * Fields come in groups that share a base name, with Last, Diff and Rate suffixes. All of them
     * are strings, so any arithmetic needs parsing first.
     */
    class RespPalaceListItem {
        var tradeMonth: String  = ""
        var customerNums: String  = ""
        var assetAll  : String  = ""
        var netFund : String  = ""
        var cleanFareAll : String  = ""
        var incomeAll: String  = ""
        var assetAllUnit : String  = ""
        var tagName: String  = ""
        var jcn: String  = ""
        var fcn: String  = ""
        var scn: String  = ""
        var customernumsLast: String  = ""
        var assetAllLast: String  = ""
        var netFundLast: String  = ""
        var cleanfareallLast  : String  = ""
        var incomeallLast: String  = ""
        var jcnLast: String  = ""
        var fcnLast: String  = ""
        var scnLast: String  = ""
        var assetAllDiff: String  = ""
        var netFundDiff: String  = ""
        var cleanFareallDiff: String  = ""
        var inComeallDiff: String  = ""
        var jcnRate: String  = ""
        var fcnRate: String  = ""
        var scnRate: String  = ""
        var jcnRateLast: String  = ""
        var fcnRateLast: String  = ""
        var scnRateLast: String  = ""
        var jcnRateDiff: String  = ""
        var fcnRateDiff: String  = ""
        var scnRateDiff: String  = ""
        var customerNumsDiff: String  = ""
        var tradeSumDiff: String  = ""
        var tradeSum: String  = ""

    }
}
