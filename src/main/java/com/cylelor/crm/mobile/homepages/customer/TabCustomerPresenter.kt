/*
 * Presenter for the customer tab: it loads customer search pages, group cards, banner counts, a
 * twelve-cell overview, filter options and saved query conditions through SlothString requests,
 * and passes each result, or a fallback, to the view. A search runs from queryCustomData through
 * buildRequest and echoGetString. buildRequest moves the caller's pageIndex forward, so a repeated
 * call for the same page stops early. Banner data takes two requests in a chain: a successful
 * queryBannerData starts querySubscribeNum, which shows all three numbers together.
 * createModuleData builds four fixed entries locally and sends no request.
 */
package com.cylelor.crm.mobile.homepages.customer

import android.content.Context

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.homepages.customer.bean.CustomerModuleGroupDTO
import com.cylelor.crm.mobile.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.crm.mobile.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.models.CustomerGroup
import com.cylelor.crm.mobile.networks.responses.RespCustomerFilter
import com.cylelor.crm.mobile.networks.responses.RespCustomerGroup
import com.cylelor.crm.mobile.networks.responses.RespCustomerIndex
import com.cylelor.crm.mobile.networks.responses.RespCustomerMustChance
import com.cylelor.crm.mobile.networks.responses.RespCustomerQuickQuery
import com.cylelor.crm.mobile.networks.responses.RespCustomerScubscribeNum
import com.cylelor.crm.mobile.networks.responses.RespPalace
import com.cylelor.crm.mobile.utils.SystemUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeUtils
import com.calnonex.slothrestme.SlothGson
import com.calnonex.slothrestme.SlothString

/**
 * Keeps only the view and no state between requests, so each query method can be called
 * independently.
 */
class TabCustomerPresenter(view: TabCustomerContract.View) : TabCustomerContract.Presenter {
    private val mView = view

    init {
        // Registering here means the view holds this presenter as soon as the constructor returns.
        mView.setPresenter(this)
    }

    override fun start() {

    }

    override fun queryCustomData(context: Context, searchDTO: CustomerSearchDTO) {
        //判断搜索下一页的第一页与最新的
        if (searchDTO.pageIndex == searchDTO.nextPageIndex) {
            // buildRequest sets pageIndex to nextPageIndex. For example, with pageIndex 1 and
            // nextPageIndex 2, page 2 is requested and pageIndex becomes 2, so a second call
            // returns here until the caller advances nextPageIndex.
            return
        }

        val dto = buildRequest(searchDTO)
        // The analytics event is logged before the request, so attempts that later fail are
        // counted too.
        AnalyzeUtils.getInstance().onEvent(searchDTO.bch)
        // Parameters come from the rebuilt dto, not from searchDTO, so they carry the scaled asset
        // bounds and the joined tags and codes.
        SlothString.request(RestConstants.CUSTOMER_SEARCH)
            .param("pageIndex", dto.pageIndex.toString())
            .param("pageSize", dto.pageSize.toString())
            .param("FzStart", dto.fzStart)
            .param("FzEnd", dto.fzEnd)
            .param("otherStart", dto.otherStart)
            .param("otherEnd", dto.otherEnd)
            .param("serviceStart", dto.serviceStart)
            .param("serviceEnd", dto.serviceEnd)
            .param("tags", dto.tags)
            .param("code", dto.code)
            .param("sort", dto.sort)
            .param("filter", dto.filter)
            .onSuccess(RespCustomerIndex::class.java) { response ->
                when {
                    // An error reported by the server is handled like an empty result, and the
                    // server's message is shown under the notice title.
                    response.error() -> {
                        mView.showNoCustomData(true)//设置网络失败提示
                        mView.showMsg(
                            context.getString(R.string.notice),
                            response.message
                        )//消息提示
                    }
                    else -> {
                        val info = response.info
                        val list = info?.list
                        when {
                            // A missing info or list is treated as a failure, not as an empty
                            // page.
                            info == null || list == null -> {
                                mView.showNoCustomData(true)//设置网络失败提示
                            }
                            //检测第一页的数据，如果没有，设置网络失败提示
                            info.isFirstPage && list.isEmpty() -> {
                                mView.showNoCustomData(true)
                            }
                            //有数据，显示列表
                            else -> {
                                // An empty page that is not the first also reaches this branch, so
                                // the view gets the info and the empty state stays off.
                                mView.setSearchCustomerData(info)
                                mView.showNoCustomData(false)
                            }
                        }
                    }
                }
            }
            .onFailed { _, desc ->
                mView.showMsg(context.getString(R.string.notice), desc)//消息提示
                // A transport failure shows the error text the library gives, then the empty
                // state.
                mView.showNoCustomData(true)//设置网络失败提示
            }
            .onCompleted {
                // Kept in onCompleted rather than repeated in both the success and failure
                // branches.
                mView.onQueryCustomDataComplete()
            }
            .get()
    }

    /**
     * Built locally with no request; the order of the adds below is the order handed to the view.
     */
    override fun createModuleData() {
        val moduleList = mutableListOf<CustomerModuleGroupDTO>()
        val all = CustomerModuleGroupDTO().apply {
            title = "全部客户"
            icon = R.drawable.svg_customer_module_all
            direction =
                RestConstants.nativeModuleURL("/modules/customer/allCustomer")
            params = SlothGson.toJson(mapOf<String, String>("title" to "全部客户"))
            eventId = "/modules/customer/allCustomer"
        }
        val eco = CustomerModuleGroupDTO().apply {
            title = "经纪客户"
            icon = R.drawable.svg_customer_module_economic
            direction =
                RestConstants.nativeModuleURL("/modules/customer/allCustomer")
            // Economic customers use the same direction as all customers and differ only by the
            // extra type "1" in params.
            params =
                SlothGson.toJson(mapOf<String, String>("title" to "经纪客户", "type" to "1"))
            eventId = "/modules/customer/allCustomer"
        }
        // This entry and the group entry below set no params.
        val service = CustomerModuleGroupDTO().apply {
            title = "服务客户"
            icon = R.drawable.svg_customer_module_service
            direction =
                RestConstants.nativeModuleURL("/modules/customer/serverCustomer")
            eventId = "/modules/customer/serverCustomer"
        }
        val group = CustomerModuleGroupDTO().apply {
            title = "自定义分组"
            icon = R.drawable.svg_customer_module_custom
            direction =
                RestConstants.nativeModuleURL("/modules/customer/group")
            eventId = "/modules/customer/group"
        }
        moduleList.also {
            it.add(all)
            it.add(eco)
            it.add(service)
            it.add(group)
        }

        mView.setModuleData(moduleList)
    }

    override fun createGroupData(context: Context) {
        // The list starts empty and is still sent on error or failure, so the view always receives
        // a list, possibly empty.
        val datas = mutableListOf<CustomerGroup>()
        SlothString.request(RestConstants.CUSTOMER_FUNC)
            .onSuccess(RespCustomerGroup::class.java) { response ->
                when {
                    response.error() -> mView.setGroupData(datas)
                    else ->
                        response.info.forEach {
                            CustomerGroup().apply {
                                caption = it.title
                                total = it.subtitle
                                id = it.id
                                url = it.direct
                                // Only ids "4001" to "4005" get a background; any other id keeps
                                // CustomerGroup's default.
                                when (id) {
                                    "4001" -> background =
                                        R.drawable.bg_customer_group_qkzz
                                    "4002" -> background =
                                        R.drawable.bg_customer_group_kcqzyh
                                    "4003" -> background =
                                        R.drawable.bg_customer_group_xekh
                                    "4004" -> background =
                                        R.drawable.bg_customer_group_lr
                                    "4005" -> background =
                                        R.drawable.bg_customer_group_advisor

                                }
                                datas.add(this)
                            }
                        }.also {
                            // Runs once after the loop, so the view gets every group in server
                            // order.
                            mView.setGroupData(datas)
                        }
                }
            }
            .onFailed { _, _ ->
                mView.setGroupData(datas)
            }
            .get()
    }

    /**
     *  组装搜索请求，部分特殊字段需要特殊处理
     */
    private fun buildRequest(dto: CustomerSearchDTO): CustomerSearchDTO {
        // Changing the caller's object is what the guard in queryCustomData relies on.
        dto.pageIndex = dto.nextPageIndex
        // A fresh object is filled, so the caller's filter values stay unchanged apart from
        // pageIndex.
        val req = CustomerSearchDTO()

        //净资产最大/小值
        req.fzStart = echoGetString(dto.fzStart)
        req.fzEnd = echoGetString(dto.fzEnd)

        //其他资产最大/小值
        req.otherStart = echoGetString(dto.otherStart)
        req.otherEnd = echoGetString(dto.otherEnd)

        //处理personType
        var persontype = ""
        // Keys are ignored and each value gets a trailing comma; for values "A" and "B" this gives
        // "A,B,", which is trimmed to "A,B" below.
        for ((_, value) in dto.selectFilterDt.entries) {
            persontype += value + ","
        }

        //处理tags
        var tags = ""
        for ((_, value) in dto.selectFilterPh.entries) {
            tags += value + ","
        }
        // When nothing is selected, tags stays empty and req.tags keeps the default from
        // CustomerSearchDTO; the code field below behaves the same way.
        if (tags.isNotEmpty() && tags[tags.lastIndex] == ',') {
            req.tags = tags.substring(0, tags.lastIndex)
        }

        // 处理个人/机构
        if (persontype.isNotEmpty() && persontype[persontype.lastIndex] == ',') {
            req.code = persontype.substring(0, persontype.lastIndex)
        }

        //页码/大小
        req.pageIndex = dto.nextPageIndex
        // Page size is fixed at 20, whatever the caller set.
        req.pageSize = 20

        //节点最大/小值
        req.serviceStart = dto.serviceStart
        // Service bounds are copied unscaled, unlike the asset bounds above.
        req.serviceEnd = dto.serviceEnd

        // Sort is always sent empty, so the caller's sort value is not used.
        req.sort = ""

        req.filter = dto.filter

        return req
    }

    /**
     * 获取十二宫格数据
     */
    override fun query12palace() {
        // Errors and failures are ignored without notice; the view is called only with non-null
        // info.
        SlothString.request(RestConstants.CUSTOMER_INFO_GATHER)
            .onSuccess(RespPalace::class.java) { response ->
                when {
                    response.error() -> return@onSuccess
                    else -> response.info?.let { mView.show12Palace(it) }
                }
            }
            .onFailed { _, _ -> }
            .get()
    }

    /**
     * 回显时，数值需要替换*10000
     */
    private fun echoGetString(value: String): String {
        return if (value.isNotEmpty()) {
            // The value is multiplied by 10000, so "50" becomes "500000". Non-numeric text gives
            // an empty bound.
            val tV = value.toBigDecimalOrNull()?.multiply(10000.toBigDecimal()) ?: return ""
            // stripTrailingZeros alone can give exponent form, so toPlainString is needed: "1.5"
            // becomes 15000.0, then 1.5E+4, and is sent as "15000".
            tV.stripTrailingZeros().toPlainString()
        } else {
            ""
        }
    }

    /**
     * 查询Banner数据
     */
    override fun queryBannerData(context: Context) {
        // On an error or a failure all three banner fields show "--", and no second request is
        // made.
        SlothString.request(RestConstants.CUSTOMER_MUST_CHANCE_COUNT)
            .onSuccess(RespCustomerMustChance::class.java) { response ->
                when {
                    response.error() -> mView.showBannerInfo("--", "--", "--")
                    else -> querySubscribeNum(response.info)
                }
            }
            .onFailed { _, _ ->
                mView.showBannerInfo("--", "--", "--")
            }
            .get()
    }

    /**
     * 查询事件关注的数量
     */
    private fun querySubscribeNum(mustChance: RespCustomerMustChance.RespCustomerMustChanceChild?) {
        // Runs only after the first request succeeded; mustChance may be null, and each missing
        // number falls back to "--" on its own.
        SlothString.request(RestConstants.CUSTOMER_EVENT_SUBSCRIB_NUM)
            .onSuccess(RespCustomerScubscribeNum::class.java) { response ->
                when {
                    response.error() -> mView.showBannerInfo("--", "--", "--")
                    else -> {
                        var subcribe = response.info?.response?.sum_count?.toString() ?: "--"
                        var must = mustChance?.response?.mustNum?.toString() ?: "--"
                        var chance = mustChance?.response?.chanceNum?.toString() ?: "--"
                        // The arguments go in the order must, chance, subscribe, which differs
                        // from the order in which they are computed above.
                        mView.showBannerInfo(must, chance, subcribe)
                    }
                }
            }
            .onFailed { _, _ ->
                mView.showBannerInfo("--", "--", "--")
            }
            .get()
    }

    /**
     * 查询筛选的数据
     */
    override fun queryFilterData(context: Context) {
        SlothString.request(RestConstants.CUSTOMER_FILTER)
            .onSuccess(RespCustomerFilter::class.java) { response ->
                when {
                    // On error the view is not updated, so it keeps whatever filter data it had.
                    response.error() -> return@onSuccess
                    else -> {
                        val modules = mutableListOf<CustomerFilterModule>()
                        // Each server entry becomes one module whose title and defaultTitle both
                        // come from defaultTitle. The item maps are merged into one map, so a
                        // later duplicate key overwrites an earlier one.
                        for (vo in response.info) {
                            modules.add(CustomerFilterModule().apply {
                                title = vo.defaultTitle
                                defaultTitle = vo.defaultTitle
                                hitTitle = vo.defaultKey
                                viewType = 0
                                map.clear()
                                for (item in vo.items) {
                                    map.putAll(item)
                                }
                            })
                        }
                        // A fixed group-filter module is always added last, with viewType 1 and
                        // select false, even when the server sent no entries.
                        modules.add(CustomerFilterModule().apply {
                            title = context.getString(R.string.customer_group_filter)
                            defaultTitle = context.getString(R.string.customer_group_filter)
                            hitTitle = context.getString(R.string.customer_group_filter)
                            select = false
                            viewType = 1
                        })
                        mView.setFilterData(modules)
                    }
                }
            }
            .onFailed { _, _ ->
                SystemUtil.showToast("failed")
            }
            .get()
    }

    /**
     * 查询回显的条件结果
     */
    override fun querySelectData() {
        // The view receives null on both error and failure, so showSelectData must handle a null
        // value.
        SlothString.request(RestConstants.CUSTOMER_QUICK_QUERY_ITEM)
            .onSuccess(RespCustomerQuickQuery::class.java) { response ->
                when {
                    response.error() -> mView.showSelectData(null)

                    else -> mView.showSelectData(response.info)
                }
            }
            .onFailed { _, _ ->
                mView.showSelectData(null)
            }
            .get()
    }
}
