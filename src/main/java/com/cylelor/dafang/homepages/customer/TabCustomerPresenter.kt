/*
 * Drives the customer tab by turning view requests into SlothString HTTP calls and pushing the
 * parsed results back through the TabCustomerContract.View held in mView. Each query method sends
 * one request, except the banner, which chains two in sequence. Error or failure maps to a
 * fallback view state such as an empty list, null, "--" placeholders or no view call at all. Paged
 * search keeps its page state on the caller's CustomerSearchDTO, and the module tiles are built
 * locally with no network call.
 */
package com.cylelor.dafang.homepages.customer

import com.cylelor.dafang.extensions.scaledByTenThousand
import android.content.Context

import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.customer.bean.CustomerModuleGroupDTO
import com.cylelor.dafang.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.dafang.homepages.customer.filter.module.CustomerFilterModule
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.models.CustomerGroup
import com.cylelor.dafang.networks.responses.RespCustomerFilter
import com.cylelor.dafang.networks.responses.RespCustomerGroup
import com.cylelor.dafang.networks.responses.RespCustomerIndex
import com.cylelor.dafang.networks.responses.RespCustomerMustChance
import com.cylelor.dafang.networks.responses.RespCustomerQuickQuery
import com.cylelor.dafang.networks.responses.RespCustomerScubscribeNum
import com.cylelor.dafang.networks.responses.RespPalace
import com.cylelor.dafang.utils.SystemUtil
import com.cylelor.dafang.utils.analysis.AnalyzeUtils
import com.calnonex.slothrestme.SlothGson
import com.calnonex.slothrestme.SlothString

import java.util.ArrayList

class TabCustomerPresenter(private val mView: TabCustomerContract.View) : TabCustomerContract.Presenter {
    /**
     * Empty, so nothing loads until the view calls one of the query or create methods.
     */
    override fun start() {
    }

    /**
     * Registers with the view at construction, so the view holds this presenter as soon as it
     * exists.
     */
    init {
        mView.setPresenter(this)
    }

    override fun queryCustomData(context: Context, searchDTO: CustomerSearchDTO) {
        // buildRequest copies nextPageIndex into pageIndex before sending. A repeat call for the
        // page already requested therefore returns here with no request, and the caller must
        // change nextPageIndex to load another page. This also holds after a failed request,
        // because pageIndex has already been updated by then.
        if (searchDTO.pageIndex == searchDTO.nextPageIndex) {
            return
        }
        val dto = buildRequest(searchDTO)

        // 埋点
        AnalyzeUtils.getInstance().onEvent(searchDTO.bch)

        // The fz and other bounds arrive scaled from buildRequest. tags and code are comma-joined
        // filter values, and sort is always sent empty.
        SlothString.request(RestConstants.CUSTOMER_SEARCH)
                .param("pageIndex",dto.pageIndex.toString())
                .param("pageSize",dto.pageSize.toString())
                .param("FzStart",dto.fzStart)
                .param("FzEnd", dto.fzEnd)
                .param("otherStart",dto.otherStart)
                .param("otherEnd", dto.otherEnd)
                .param("serviceStart",dto.serviceStart)
                .param("serviceEnd", dto.serviceEnd)
                .param("tags", dto.tags)
                .param("code", dto.code)
                .param("sort", dto.sort)
                .param("filter", dto.filter)
                .onSuccess(RespCustomerIndex::class.java) { body ->
                    if (body.error()) {
                        // A server-side error clears the list and shows the server's message under
                        // the notice title.
                        mView.showNoCustomData(true)
                        mView.showMsg(context.getString(R.string.notice), body.message)
                        return@onSuccess
                    }
                    val info = body.info
                    val list = info?.list
                    // A missing info or list is treated as no results, with no message shown.
                    if (info == null || list == null) {
                        mView.showNoCustomData(true)
                        return@onSuccess
                    }
                    // Only an empty first page counts as no results. An empty later page still
                    // goes to setSearchCustomerData and keeps the list visible.
                    if (info.isFirstPage && list.isEmpty()) {
                        mView.showNoCustomData(true)
                        return@onSuccess
                    }
                    mView.setSearchCustomerData(info)
                    mView.showNoCustomData(false)
                }
                .onFailed { code, msg ->
                    mView.showMsg(context.getString(R.string.notice), msg)
                    mView.showNoCustomData(true)
                }
                .onCompleted {
                    // Registered on onCompleted rather than in the success or failure branches.
                    mView.onQueryCustomDataComplete()
                }
                .get()
    }

    /**
     * Builds four tiles in the order they are added below, so the view receives them in that
     * order.
     */
    override fun createModuleData() {
        val moduleList = ArrayList<CustomerModuleGroupDTO>()
        val allBoss = CustomerModuleGroupDTO()
        allBoss.title = "全部客户"
        allBoss.icon = R.drawable.svg_customer_module_all
        allBoss.direction = RestConstants.nativeModuleURL("/modules/customer/allCustomer")
        allBoss.params = SlothGson.toJson(mapOf("title" to "全部客户"))
        allBoss.eventId = "/modules/customer/allCustomer"
        val economy = CustomerModuleGroupDTO()
        economy.title = "经纪客户"
        economy.icon = R.drawable.svg_customer_module_economic
        economy.direction = RestConstants.nativeModuleURL("/modules/customer/allCustomer")
        // Shares allBoss's direction and eventId. Only the params JSON, with a different title and
        // type "1", tells it apart from allBoss.
        economy.params = SlothGson.toJson(mapOf("title" to "经纪客户", "type" to "1"))

        economy.eventId = "/modules/customer/allCustomer"
        val service = CustomerModuleGroupDTO()
        service.title = "服务客户"
        service.icon = R.drawable.svg_customer_module_service
        // service and group leave params unset; only the first two tiles carry JSON params.
        service.direction = RestConstants.nativeModuleURL("/modules/customer/serverCustomer")
        service.eventId = "/modules/customer/serverCustomer"
        val group = CustomerModuleGroupDTO()
        group.title = "自定义分组"
        group.icon = R.drawable.svg_customer_module_custom
        group.direction = RestConstants.nativeModuleURL("/modules/customer/group")
        group.eventId = "/modules/customer/group"

        moduleList.add(allBoss)
        moduleList.add(economy)
        moduleList.add(service)
        moduleList.add(group)

        mView.setModuleData(moduleList)
    }

    override fun createGroupData(context: Context) {
        // Created before the request so the error and failure paths can hand the view an empty
        // list instead of making no call.
        val groupList = ArrayList<CustomerGroup>()
        SlothString.request(RestConstants.CUSTOMER_FUNC)
                .onSuccess(RespCustomerGroup::class.java) { body ->
                    if (body.error()) {
                        mView.setGroupData(groupList)
                        return@onSuccess
                    }
                    for (dto in body.info) {
                        val group = CustomerGroup()
                        group.caption = dto.title
                        group.total = dto.subtitle
                        group.id = dto.id
                        group.url = dto.direct

                        // Ids 4001 to 4005 each get their own background. Any other id, e.g.
                        // "4006", is still added but keeps CustomerGroup's default background.
                        when (group.id) {
                            "4001" -> group.background = R.drawable.bg_customer_group_qkzz;
                            "4002" -> group.background = R.drawable.bg_customer_group_kcqzyh;
                            "4003" -> group.background = R.drawable.bg_customer_group_xekh;
                            "4004" -> group.background = R.drawable.bg_customer_group_lr;
                            "4005" -> group.background = R.drawable.bg_customer_group_advisor;
                        }
                        groupList.add(group)
                    }

                    mView.setGroupData(groupList)
                }
                .onFailed { code, msg ->
                    mView.setGroupData(groupList)
                }
                .get()
    }

    private fun buildRequest(searchDTO: CustomerSearchDTO): CustomerSearchDTO {
        // Mutates the caller's DTO; this write is what the guard in queryCustomData compares
        // against.
        searchDTO.pageIndex = searchDTO.nextPageIndex
        // The fresh DTO carries only request fields, so tags and code keep their defaults when
        // nothing is selected.
        val dto = CustomerSearchDTO()
        dto.fzStart = echoGetString(searchDTO.fzStart)
        dto.fzEnd = echoGetString(searchDTO.fzEnd)
        dto.otherStart = echoGetString(searchDTO.otherStart)
        dto.otherEnd = echoGetString(searchDTO.otherEnd)

        var selectTypes = ""
        val dtArray = searchDTO.selectFilterDt
        // Each value is cast to String, so a non-String value throws ClassCastException. Values
        // are joined in the map's iteration order, each followed by a comma.
        for ((_, value) in dtArray) {
            selectTypes += value as String
            selectTypes += ","
        }

        var selectTags = ""
        val phArray = searchDTO.selectFilterPh
        for ((_, value) in phArray) {
            selectTags += value as String
            selectTags += ","
        }

        // Trims the final comma, e.g. values "a" and "b" give "a,b," and then "a,b". An empty
        // selection skips this block and leaves dto.tags unassigned.
        if (selectTags.isNotEmpty() && selectTags[selectTags.length - 1] == ',') {
            val len = selectTags.length - 1
            selectTags = selectTags.substring(0, len)
            dto.tags = selectTags
        }

        // Same trimming for the type selection, which is sent under the code parameter.
        if (selectTypes.isNotEmpty() && selectTypes[selectTypes.length - 1] == ',') {
            val len = selectTypes.length - 1
            selectTypes = selectTypes.substring(0, len)
            dto.code = selectTypes
        }

        dto.pageIndex = searchDTO.nextPageIndex
        dto.pageSize = 20
        // Service bounds pass through unscaled, unlike the fz and other bounds above.
        dto.serviceStart = searchDTO.serviceStart
        dto.serviceEnd = searchDTO.serviceEnd
        dto.sort = ""
        dto.filter = searchDTO.filter

        return dto
    }

    private fun echoGetString(str: String): String {
        // An empty input returns "" at once without calling scaledByTenThousand.
        if (str.isNotEmpty())
            // Inputs are scaled by 10000, e.g. "5" becomes "50000". Non-numeric text, like an
            // empty string, gives "".
            return str.scaledByTenThousand()
        return ""
    }

    override fun queryBannerData(context: Context) {
        // This is the first step of a two-request chain. Its counts reach the view only after
        // querySubscribeNum also succeeds.
        SlothString.request(RestConstants.CUSTOMER_MUST_CHANCE_COUNT)
                .onSuccess(RespCustomerMustChance::class.java) { body ->
                    if (body.error()) {
                        // All three banner slots get "--" when either request in the chain errors
                        // or fails.
                        mView.showBannerInfo("--", "--", "--")
                        return@onSuccess
                    }
                    querySubscribeNum(body.info)
                }
                .onFailed { code, msg ->
                    mView.showBannerInfo("--", "--", "--")
                }
                .get()
    }

    private fun querySubscribeNum(must: RespCustomerMustChance.RespCustomerMustChanceChild?) {
        SlothString.request(RestConstants.CUSTOMER_EVENT_SUBSCRIB_NUM)
                .onSuccess(RespCustomerScubscribeNum::class.java) { body ->
                    if (body.error()) {
                        mView.showBannerInfo("--", "--", "--")
                        return@onSuccess
                    }
                    // Each number falls back to "--" on its own, so a missing sum_count still lets
                    // the must and chance counts show.
                    val chance = body.info?.response?.sum_count?.toString() ?: "--"
                    val mustnum = must?.response?.mustNum?.toString() ?: "--"
                    val chancenum = must?.response?.chanceNum?.toString() ?: "--"

                    // Argument order is the must count, then the chance count, then the
                    // subscription sum.
                    mView.showBannerInfo(mustnum, chancenum, chance)
                }
                .onFailed { code, msg ->
                    mView.showBannerInfo("--", "--", "--")
                }
                .get()
    }

    override fun query12palace() {
        // Both errors and failures are silent, so the view keeps whatever it showed before.
        SlothString.request(RestConstants.CUSTOMER_INFO_GATHER)
                .onSuccess(RespPalace::class.java) { body ->
                    if (body.error()) {
                        return@onSuccess
                    }
                    // show12Palace is called only when info is present.
                    body.info?.let { mView.show12Palace(it) }
                }
                .onFailed { code, msg -> }
                .get()
    }

    override fun queryFilterData(context: Context) {
        SlothString.request(RestConstants.CUSTOMER_FILTER)
                .onSuccess(RespCustomerFilter::class.java) { body ->
                    if (body.error()) {
                        return@onSuccess
                    }
                    val filterModules = ArrayList<CustomerFilterModule>()
                    // One module per server entry. title and defaultTitle both start as the
                    // entry's defaultTitle, and hitTitle takes its defaultKey.
                    for (vo in body.info) {
                        val module = CustomerFilterModule()
                        module.title = vo.defaultTitle
                        module.defaultTitle = vo.defaultTitle
                        module.hitTitle = vo.defaultKey
                        module.viewType = 0
                        // All item maps merge into one. A key repeated across items keeps the
                        // value from the last map.
                        module.map.clear()
                        vo.items.forEach { map ->
                            module.map.putAll(map)
                        }
                        filterModules.add(module)
                    }

                    // On a non-error response a footer with viewType 1 is always appended after
                    // the server modules, so the view never gets an empty filter list.
                    val footer = CustomerFilterModule()
                    footer.title = context.getString(R.string.customer_group_filter)
                    footer.defaultTitle = context.getString(R.string.customer_group_filter)
                    footer.hitTitle = context.getString(R.string.customer_group_filter)
                    footer.isSelect = false
                    footer.viewType = 1

                    filterModules.add(footer)
                    mView.setFilterData(filterModules)

                }
                .onFailed { code, msg ->
                    SystemUtil.showToast("failed")
                }
                .get()
    }

    override fun querySelectData() {
        // Gives the view the quick query items or, on error or failure, null.
        SlothString.request(RestConstants.CUSTOMER_QUICK_QUERY_ITEM)
                .onSuccess(RespCustomerQuickQuery::class.java) { body ->
                    if (body.error()) {
                        mView.showSelectData(null)
                        return@onSuccess
                    }
                    mView.showSelectData(body.info)
                }
                .onFailed { code, msg ->
                    mView.showSelectData(null)
                }
                .get()
    }

}
