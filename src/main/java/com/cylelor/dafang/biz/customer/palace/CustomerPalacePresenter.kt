/*
 * Loads the customer "palace" statistics and turns them into package filters, sort menus and
 * per-metric columns for the view. queryPalaceCustomerPackage fetches the package list, hands it
 * to buildPackageData and then always calls queryPalaceData with an empty code. queryPalaceData
 * replaces the shared data list, sorts it by customer count through sortListBy, and sortListBy
 * ends in buildShowData, which pushes group titles and metric columns to the view. sortListBy only
 * reorders what the last successful response put in data, so it has no effect before one. The menu
 * type codes from buildMenuData (0–8) are the same codes sortListBy accepts.
 */
package com.cylelor.dafang.biz.customer.palace

import com.cylelor.dafang.biz.customer.palace.module.ModulePalaceGroup
import com.cylelor.dafang.biz.customer.palace.module.ModulePalaceMenu
import com.cylelor.dafang.biz.customer.palace.module.ModulePalacePackage
import com.cylelor.dafang.biz.customer.palace.module.ModulePalaceType
import com.cylelor.dafang.biz.customer.palace.module.ModulePalaceTypeItem
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespPalaceList
import com.cylelor.dafang.networks.responses.RespPalaceList.RespPalaceListItem
import com.cylelor.dafang.networks.responses.RespPalacePakage
import com.calnonex.slothrestme.SlothString

class CustomerPalacePresenter(private val mView: CustomerPalaceContract.View) : CustomerPalaceContract.Presenter {

    /**
     * Rows of the last successful list response; it is cleared and refilled on each success and
     * reordered in place by sortListBy.
     */
    var data: MutableList<RespPalaceListItem> = ArrayList()

    init {
        mView.setPresenter(this)
    }

    override fun start() {

    }

    /**
     * Shows loading before the request. On success the indicator is not hidden here; the chained
     * queryPalaceData call hides it in its onCompleted.
     */
    override fun queryPalaceCustomerPackage() {
        mView.showLoadingAction(true)

        SlothString.request(RestConstants.CUSTOMER_PALACE_CUSTOMER_PACKAGE)
                .onSuccess(RespPalacePakage::class.java, { it ->
                    if (it.error()) {
                        mView.showLoadingAction(false)
                        mView.showErrorAction(true)
                        return@onSuccess
                    }

                    // The package bar is shown only when the server returned at least one package;
                    // the list is fetched either way.
                    mView.showPackage(!it.info.isEmpty())
                    if (!it.info.isEmpty()) {
                        buildPackageData(it.info)
                    }

                    // The empty code matches the preselected first entry built in
                    // buildPackageData, so the first load is unfiltered and without the rate
                    // columns.
                    queryPalaceData("", false)
                })
                .onFailed { _, _ ->
                    mView.showLoadingAction(false)
                    mView.showErrorAction(true)
                }
                .get()
    }

    /**
     * The result starts with a preselected entry with an empty code, then has one entry per server
     * map read from the "CODE" and "NAME" keys, and ends with a fixed "jjgx" entry. For example,
     * two maps give four entries.
     */
    private fun buildPackageData(info: List<Map<String, String>>) {
        val list = ArrayList<ModulePalacePackage>()

        val mpp = ModulePalacePackage()
        mpp.code = ""
        mpp.isSelect = true
        mpp.name = "全部"

        list.add(mpp)

        for (map in info) {
            val mpp = ModulePalacePackage()
            mpp.isSelect = false
            mpp.code = map["CODE"]
            mpp.name = map["NAME"]

            list.add(mpp)
        }

        val mpp2 = ModulePalacePackage()
        mpp2.code = "jjgx"
        mpp2.isSelect = false
        mpp2.name = "经纪关系"

        list.add(mpp2)

        mView.setPackageData(list)
    }

    override fun queryPalaceData(code: String, flag: Boolean) {
        mView.showLoadingAction(true)

        val request = SlothString.request(RestConstants.CUSTOMER_PALACE_LIST)
        // "jjgx" is sent as a separate flag parameter instead of a package type; every other code,
        // including the empty one, goes as pkgType.
        if (code == "jjgx") {
            request.param("jjgx", "1")
        } else {
            request.param("pkgType", code)
        }

        request.onSuccess(RespPalaceList::class.java, { it ->
            if (it.error()) {
                mView.showLoadingAction(false)
                mView.showErrorAction(true)
                return@onSuccess
            }

            // The update date is shown and the error state cleared before the empty check, so an
            // empty result still shows its date.
            mView.showUpdateDate(it.info.updateDate)

            mView.showErrorAction(false)

            // Clearing before addAll makes later sortListBy calls work only on the latest
            // response.
            data.clear()
            data.addAll(it.info.list)

            if (data.isEmpty()) {
                mView.showNoDataAction()
                return@onSuccess
            }

            // The first sort is always by type 0, which matches the preselected first menu from
            // buildMenuData.
            sortListBy(0, flag)
        })
                .onFailed { _, _ ->
                    mView.showErrorAction(true)
                }
                .onCompleted {
                    // Runs after success or failure, so every path that reaches the request ends
                    // with loading hidden.
                    mView.showLoadingAction(false)
                }
                .get()
    }

    /**
     * Sorts data descending by the metric for type 0–8, parsing each string with toFloat, which
     * throws if a value is not numeric. An unknown type keeps the current order but still rebuilds
     * the display.
     */
    override fun sortListBy(type: Int, flag: Boolean) {
        if (data.isEmpty()) {
            return
        }
        when (type) {
            0 -> {
                if (data.size > 1) {
                    data.sortByDescending { it.customerNums.toFloat() }
                }
            }
            1 -> {
                if (data.size > 1) {
                    data.sortByDescending { it.assetAll.toFloat() }
                }
            }
            2 -> {
                if (data.size > 1) {
                    data.sortByDescending { it.netFund.toFloat() }
                }
            }
            3 -> {
                if (data.size > 1) {
                    data.sortByDescending { it.cleanFareAll.toFloat() }
                }
            }
            4 -> {
                if (data.size > 1) {
                    data.sortByDescending { it.tradeSum.toFloat() }
                }
            }
            5 -> {
                if (data.size > 1) {
                    data.sortByDescending { it.incomeAll.toFloat() }
                }
            }
            6 -> {
                if (data.size > 1) {
                    data.sortByDescending { it.jcnRate.toFloat() }
                }
            }
            7 -> {
                if (data.size > 1) {
                    data.sortByDescending { it.fcnRate.toFloat() }
                }
            }
            8 -> {
                if (data.size > 1) {
                    data.sortByDescending { it.scnRate.toFloat() }
                }
            }
        }

        // keep the "全部" summary row at the top
        var index = -1

        // Finds the first row whose tagName is "全部", if any.
        for ((index2, value) in data.withIndex()) {
            if (value.tagName == "全部") {
                index = index2
                break
            }
        }
        // Only moves the row when it is not already first. For index 3, inserting at 0 shifts the
        // original to 4, and removeAt(4) drops it.
        if (index > 0) {
            data.add(0, data[index])
            data.removeAt(index + 1)
        }

        buildShowData(flag)
    }

    /**
     * Builds one group title per row and one ModulePalaceType per metric. Each type holds one item
     * per row in the same order, so item i of every type lines up with group i.
     */
    private fun buildShowData(flag: Boolean) {

        val list = ArrayList<ModulePalaceGroup>()
        for (item in data) {
            val group = ModulePalaceGroup()
            group.title = item.tagName
            list.add(group)
        }


        val listData = ArrayList<ModulePalaceType>()

        val type1 = ModulePalaceType()
        val type2 = ModulePalaceType()
        val type3 = ModulePalaceType()
        val type4 = ModulePalaceType()
        val type5 = ModulePalaceType()
        val type6 = ModulePalaceType()
        val type7 = ModulePalaceType()
        val type8 = ModulePalaceType()
        val type9 = ModulePalaceType()

        for (item in data) {
            val subType1 = ModulePalaceTypeItem()
            // Item type codes follow the sort and menu codes, not the variable numbers: type2
            // holds netFund (code 2) and type3 holds assetAll (code 1).
            subType1.type = 0
            subType1.number = item.customerNums
            subType1.changeNumber = item.customerNumsDiff
            type1.data.add(subType1)

            val subType2 = ModulePalaceTypeItem()
            subType2.type = 2
            subType2.number = item.netFund
            subType2.changeNumber = item.netFundDiff
            type2.data.add(subType2)

            val subType3 = ModulePalaceTypeItem()
            subType3.type = 1
            subType3.number = item.assetAll
            subType3.changeNumber = item.assetAllDiff
            type3.data.add(subType3)

            val subType4 = ModulePalaceTypeItem()
            subType4.type = 4
            subType4.number = item.tradeSum
            subType4.changeNumber = item.tradeSumDiff
            type4.data.add(subType4)

            val subType5 = ModulePalaceTypeItem()
            subType5.type = 3
            subType5.number = item.cleanFareAll
            subType5.changeNumber = item.cleanFareallDiff
            type5.data.add(subType5)

            val subType6 = ModulePalaceTypeItem()
            subType6.type = 5
            subType6.number = item.incomeAll
            subType6.changeNumber = item.inComeallDiff
            type6.data.add(subType6)


            // The three rate metrics are built only when flag is set. Their number gets a "%"
            // suffix and their change value is used unchanged.
            if (flag) {
                val subType3 = ModulePalaceTypeItem()
                subType3.type = 6
                subType3.number = item.jcnRate + "%"
                subType3.changeNumber = item.jcnRateDiff
                type7.data.add(subType3)

                val subType4 = ModulePalaceTypeItem()
                subType4.type = 7
                subType4.number = item.fcnRate + "%"
                subType4.changeNumber = item.fcnRateDiff
                type8.data.add(subType4)


                val subType6 = ModulePalaceTypeItem()
                subType6.type = 8
                subType6.number = item.scnRate + "%"
                subType6.changeNumber = item.scnRateDiff
                type9.data.add(subType6)
            }
        }



        // This add order yields item codes 0,1,2,3,4,5, the same order as the menus from
        // buildMenuData.
        listData.add(type1)
        listData.add(type3)
        listData.add(type2)
        listData.add(type5)
        listData.add(type4)
        listData.add(type6)

        if (flag) {
            listData.add(type7)
            listData.add(type8)
            listData.add(type9)
        }




        mView.setListData(list, listData)
    }

    /**
     * Always builds six menus and adds three rate menus when flag is set. Only the first is
     * preselected, and each type is the code later passed to sortListBy.
     */
    override fun buildMenuData(flag: Boolean) {
        val data = ArrayList<ModulePalaceMenu>()
        val menu1 = ModulePalaceMenu()
        menu1.title = "客户人数"
        menu1.isSelect = true
        menu1.type = 0

        val menu2 = ModulePalaceMenu()
        menu2.title = "资产总额(万)"
        menu2.type = 1

        val menu3 = ModulePalaceMenu()
        menu3.title = "资产净流入(万)"
        menu3.type = 2

        val menu5 = ModulePalaceMenu()
        menu5.title = "净佣金总额(万)"
        menu5.type = 3

        val menu4 = ModulePalaceMenu()
        menu4.title = "交易量总额(万)"
        menu4.type = 4

        val menu6 = ModulePalaceMenu()
        menu6.title = "创收总额(万)"
        menu6.type = 5

        data.add(menu1)
        data.add(menu2)
        data.add(menu3)
        // menu5 is added before menu4 so the types run 0 to 5 in order.
        data.add(menu5)
        data.add(menu4)
        data.add(menu6)

        if (flag) {
            val menu7 = ModulePalaceMenu()
            menu7.title = "金产覆盖率"
            menu7.type = 6

            val menu8 = ModulePalaceMenu()
            menu8.title = "服产覆盖率"
            menu8.type = 7

            // This menu6 is a new value inside the block with type 8; the outer menu6 (type 5) was
            // already added above.
            val menu6 = ModulePalaceMenu()
            menu6.title = "服务覆盖率"
            menu6.type = 8

            data.add(menu7)
            data.add(menu8)
            data.add(menu6)
        }
        mView.setMenuData(data)
    }
}
