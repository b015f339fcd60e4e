/*
 * Mutable search state: paging counters, a batch reference, string filter ranges and two filter
 * maps. reset() returns filters and paging to their initial values but leaves bch, pageSize, sort,
 * pkgType and type untouched, so those carry over between searches.
 */
package com.cylelor.dafang.homepages.customer.bean

import com.cylelor.dafang.networks.models.Batch

class CustomerSearchDTO {
    var bch: Batch? = null
    var filter :String = ""
    /**
     * nextPageIndex starts at 1 while pageIndex starts at -1, and reset restores exactly these
     * values.
     */
    var nextPageIndex = 1
    var pageIndex = -1
    var pageSize = -1
    var sort :String = ""
    var code :String = ""
    var tags :String = ""
    var pkgType :String = ""
    var opDateStart :String = ""
    var opDateEnd :String = ""
    var actDateStart :String = ""
    var actDateEnd :String = ""
    var traDateStart :String = ""
    var traDateEnd :String = ""
    var riskLevel : String = ""
    var riskLevels : String = ""
    var stockAge : String = ""

    var assetStart = ""
    var assetEnd = ""
    var creditStart = ""
    var creditEnd = ""
    /**
     * Both maps are fixed references, so reset clears their entries in place, and any holder of a
     * map sees the cleared contents.
     */
    val selectFilterDt = mutableMapOf<String,String>()
    val selectFilterPh = mutableMapOf<String,String>()

    var fzStart = ""
    var fzEnd = ""
    var otherStart = ""
    var otherEnd = ""
    var serviceStart = ""
    var serviceEnd = ""
    var type = ""

    var lastTwentyAvgStart : String = ""
    var lastTwentyAvgEnd : String = ""
    var visitsNumsStart : String = ""
    var visitsNumsEnd : String = ""

    var tradeDateStart : String = ""
    var tradeDateEnd : String = ""

    fun reset(){
        selectFilterDt.clear()
        selectFilterPh.clear()
        riskLevel = ""
        riskLevels = ""
        stockAge = ""
        assetStart = ""
        assetEnd = ""
        creditStart = ""
        creditEnd = ""

        fzStart = ""
        fzEnd = ""
        otherStart = ""
        otherEnd = ""
        serviceStart = ""
        serviceEnd = ""

        // Paging is rewound together with the filters, returning to the same -1 and 1 defaults.
        pageIndex = -1
        nextPageIndex = 1
        filter = ""
        code = ""
        tags = ""
        opDateStart = ""
        opDateEnd = ""
        actDateStart = ""
        actDateEnd = ""
        traDateStart = ""
        traDateEnd = ""

        lastTwentyAvgStart = ""
        lastTwentyAvgEnd = ""
        visitsNumsStart = ""
        visitsNumsEnd = ""
        tradeDateStart = ""
        tradeDateEnd = ""
    }
}
