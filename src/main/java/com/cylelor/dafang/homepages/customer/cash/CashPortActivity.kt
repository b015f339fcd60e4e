/*
 * Shows a paged list of customers filtered by three single-choice menus and a multi-choice panel,
 * under a header of average cash figures. onCreate builds the views, initFilter wires the filter
 * popups, and search reads the filter fields, sends one page request and hands the result to the
 * adapter. Every filter change writes its field, sets nextPageIndex back to 1 and calls search
 * again, while load-more calls search with the page the previous response named. pageIndex and
 * requestKey are shared between calls, so a repeat call for a page already in flight is skipped
 * and responses for superseded filters are ignored.
 */
package com.cylelor.dafang.homepages.customer.cash

import com.cylelor.dafang.extensions.scaledByTenThousand
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.extensions.color
import com.cylelor.dafang.extensions.dimen
import com.cylelor.dafang.extensions.drawable
import com.cylelor.dafang.homepages.customer.adapter.AdapterCustomer
import com.cylelor.dafang.homepages.customer.filter.adapter.AdapterCustomerFilter
import com.cylelor.dafang.homepages.customer.filter.view.CustomerFilterGridView
import com.cylelor.dafang.homepages.customer.filter.view.CustomerFilterInputView
import com.cylelor.dafang.homepages.customer.filter.view.CustomerFilterPopupWindow
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespCustomerCashAvg
import com.cylelor.dafang.networks.responses.RespCustomerIndex
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.calnonex.slothrestme.SlothGson
import com.calnonex.slothrestme.SlothString
import java.math.BigDecimal

/**
 * Opened through the router path constant, and tagged with a scene path by AnalyzeScene.
 */
@Route(path = RouterUtil.ROUTER_ACTIVITY_CUSTOMER_CASH_PORT)
@AnalyzeScene("/modules/customer/cash/port")
class CashPortActivity : BaseActivity() {

    /**
     * Display key of the chosen status option. It starts as the first key of
     * CustomerCashRole.status in the map's iteration order, and search looks it up in the same map
     * to get the value sent as recStatus. Menu taps compare against it to decide whether anything
     * changed.
     */
    var status = CustomerCashRole.status.keys.elementAt(0)
    /**
     * Display key of the chosen sign option, starting at the first key of CustomerCashRole.sign
     * and sent through that map as signStatus.
     */
    var sign = CustomerCashRole.sign.keys.elementAt(0)
    /**
     * Display key of the chosen match option, starting at the first key of CustomerCashRole.match
     * and sent through that map as recMatchDegree.
     */
    var matched = CustomerCashRole.match.keys.elementAt(0)

    /**
     * Trigger-status items picked in the multi panel, as the grid view returned them. search joins
     * the values with commas, and filterKey includes the map's string form. It is emptied by reset
     * and before each commit, so deselected items drop out.
     */
    private val selectFilterCf = mutableMapOf<String, String>()
    /**
     * Deposit range bounds as typed, where empty means no bound. search scales them before
     * sending.
     */
    private var dStart = ""
    private var dEnd = ""

    /**
     * Active-deposit range bounds as typed. search sends these unchanged, with no scaling.
     */
    private var aDStart = ""
    private var aDEnd = ""

    private var pageIndex = -1
    /**
     * The filter key of the request in flight. A response whose key no longer matches is dropped.
     */
    private var requestKey = ""
    /**
     * Page the next search asks for. 1 restarts the list, a positive value from the last response
     * continues it, and -1 marks that the last page was reached, which the load-more check treats
     * as nothing left.
     */
    var nextPageIndex = 1


    /**
     * One adapter lives for the whole activity, and every successful page is handed to it.
     */
    private val adapterCustomer = AdapterCustomer()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_cash)
        // The back button only closes the activity.
        findViewById<FrameLayout>(R.id.customer_cash_back)
                .setOnClickListener {
                    finish()
                }

        findViewById<FrameLayout>(R.id.customer_cash_search).setOnClickListener {
            // Opens the native customer search module and passes a JSON map with cst set to
            // "cash".
            RouterUtil.go(RestConstants.nativeModuleURL("/modules/customer/search"), this, SlothGson.toJson(hashMapOf("cst" to "cash")))
        }

        initFilter()

        with(findViewById<RecyclerView>(R.id.customer_cash_rv)) {
            layoutManager = LinearLayoutManager(this@CashPortActivity)
        }

        with(findViewById<RecyclerView>(R.id.customer_cash_rv)) {
            adapter = adapterCustomer
        }
        // Turns on paging and the footer. The load-more callback below then asks for
        // nextPageIndex.
        adapterCustomer.canLoadMore = true
        adapterCustomer.canShowFooter = true
        adapterCustomer.setOnLoadMore {
            // Loads more only when the list already has items and a next page is known. After the
            // last page nextPageIndex is -1, so reaching the end sends nothing.
            if (adapterCustomer.itemCount > 0 && nextPageIndex > 0) {
                search()
            }
        }
        // Loads the first page with the default filters. nextPageIndex is 1 and pageIndex is -1,
        // so the guard in search passes.
        search()

        // 获取均值统计
        SlothString.request(RestConstants.CUSTOMER_CASH_AVG)
                .onSuccess(RespCustomerCashAvg::class.java) { resp ->
                    if (resp.error()) {
                        // On an error response the three header values show as dashes and the
                        // change row stays hidden. The early return also skips the line further
                        // down that shows the tips bar.
                        findViewById<AppCompatTextView>(R.id.customer_cash_title_text).text = getString(R.string.customer_cash_notice, "-", "-", "-")
                        findViewById<AppCompatTextView>(R.id.customer_cash_notice_count).isVisible = false
                        findViewById<AppCompatImageView>(R.id.customer_cash_notice_tag).isVisible = false
                        findViewById<AppCompatTextView>(R.id.customer_cash_notice_title).isVisible = false
                        return@onSuccess
                    }
                    resp.info?.let {
                        // Converts the raw average into units of 10,000, rounded half up to one
                        // decimal. For example, 123456 becomes 12.3456, then 12.3, and is shown as
                        // "12.3万".
                        val an = BigDecimal(it.avgAmount / 10000.0).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
                        val ln = BigDecimal(it.lastAvgAmount / 10000.0).setScale(1, BigDecimal.ROUND_HALF_UP).toFloat()
                        findViewById<AppCompatTextView>(R.id.customer_cash_title_text).text = getString(R.string.customer_cash_notice, it.ktCount, it.cfCount, "${an}万")
                        // The change is the difference of the two rounded values, with the same
                        // one decimal. A drop prints with a leading minus.
                        findViewById<AppCompatTextView>(R.id.customer_cash_notice_count).text = "${BigDecimal((an - ln).toDouble()).setScale(1, BigDecimal.ROUND_HALF_UP)}万"
                        findViewById<AppCompatTextView>(R.id.customer_cash_notice_count).isVisible = true
                        // The arrow compares the raw amounts, not the rounded ones. So 123456
                        // against 123400 shows the up arrow next to "0.0万", and the swapped pair
                        // shows the down arrow. Equal amounts show up.
                        if (it.avgAmount >= it.lastAvgAmount) {
                            findViewById<AppCompatImageView>(R.id.customer_cash_notice_tag).setImageDrawable(this@CashPortActivity.drawable(R.drawable.svg_customer_cash_up))
                        } else {
                            findViewById<AppCompatImageView>(R.id.customer_cash_notice_tag).setImageDrawable(this@CashPortActivity.drawable(R.drawable.svg_customer_cash_down))
                        }
                        findViewById<AppCompatImageView>(R.id.customer_cash_notice_tag).isVisible = true
                        findViewById<AppCompatTextView>(R.id.customer_cash_notice_title).isVisible = true
                    } ?: kotlin.run {
                        findViewById<AppCompatTextView>(R.id.customer_cash_title_text).text = getString(R.string.customer_cash_notice, "-", "-", "-")
                        findViewById<AppCompatTextView>(R.id.customer_cash_notice_count).isVisible = false
                        findViewById<AppCompatImageView>(R.id.customer_cash_notice_tag).isVisible = false
                        findViewById<AppCompatTextView>(R.id.customer_cash_notice_title).isVisible = false
                    }
                    // Reached in both the info and no-info cases, so the tips bar appears on any
                    // non-error response. The error branch and onFailed never show it.
                    findViewById<RelativeLayout>(R.id.customer_cash_tips).isVisible = true
                }
                .onFailed { _, _ ->
                    findViewById<AppCompatTextView>(R.id.customer_cash_title_text).text = getString(R.string.customer_cash_notice, "-", "-", "-")
                    findViewById<AppCompatTextView>(R.id.customer_cash_notice_count).isVisible = false
                    findViewById<AppCompatImageView>(R.id.customer_cash_notice_tag).isVisible = false
                    findViewById<AppCompatTextView>(R.id.customer_cash_notice_title).isVisible = false
                }
                .get()
    }


    /**
     * Clears only the multi-panel values, keeps the three single-choice selections, and restarts
     * from page 1. The panel's views are not touched here; they receive the emptied fields the
     * next time the panel opens.
     */
    private fun resetFilter() {
        selectFilterCf.clear()
        dStart = ""
        dEnd = ""

        aDStart = ""
        aDEnd = ""
        nextPageIndex = 1
        search()
    }

    private fun initFilter() {
        // 多选过滤器
        val popFilterMulti = LayoutInflater.from(this).inflate(R.layout.view_customer_cash_filter_multi, null)
        // 单选过滤器布局
        val popFilterSingle = LayoutInflater.from(this).inflate(R.layout.view_customer_filter_single, null)

        // 弹窗
        val popupWindow = CustomerFilterPopupWindow(this@CashPortActivity)
        // One popup is shared by all four menus, and each menu sets its content view, size and
        // focus again before showing it. INPUT_METHOD_NEEDED with ADJUST_RESIZE makes the keyboard
        // for the range inputs resize the popup instead of covering it.
        popupWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        popupWindow.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE

        // Cancel works as a reset: it empties the multi filters, reloads the list, then closes the
        // popup.
        popFilterMulti.findViewById<View>(R.id.customer_user_filter_cancel).setOnClickListener {
            resetFilter()
            popupWindow.dismiss()
        }

        popFilterMulti.findViewById<View>(R.id.customer_user_filter_commit).setOnClickListener {
            // The map is cleared before copying, so items deselected in the grid don't survive
            // from the last commit.
            selectFilterCf.clear()
            selectFilterCf.putAll(popFilterMulti.findViewById<CustomerFilterGridView>(R.id.customer_user_filter_cf).selectItems)
            // The range views are read only at commit time, so typing alone changes no filter.
            dStart = popFilterMulti.findViewById<CustomerFilterInputView>(R.id.customer_user_filter_dqbzj).startValue
            dEnd = popFilterMulti.findViewById<CustomerFilterInputView>(R.id.customer_user_filter_dqbzj).endValue

            aDStart = popFilterMulti.findViewById<CustomerFilterInputView>(R.id.customer_user_filter_cfbzj).startValue
            aDEnd = popFilterMulti.findViewById<CustomerFilterInputView>(R.id.customer_user_filter_cfbzj).endValue
            // Sets the page back to 1 so the new result starts the list from its first page.
            nextPageIndex = 1
            search()
            popupWindow.dismiss()
        }

        // Runs on every dismiss, whichever menu opened the popup. Each single-choice title turns
        // grey while its text is still the default tag, which the handlers below put back when the
        // all option is chosen. Otherwise it stays orange. All arrows reset, and the filter title
        // always goes grey, even when multi filters are active.
        popupWindow.setOnDismissListener {
            if (findViewById<AppCompatTextView>(R.id.customer_cash_status_title).text == getString(R.string.customer_cash_status_tag)) {
                findViewById<AppCompatTextView>(R.id.customer_cash_status_title).setTextColor(this.color(R.color.color_666666))
            } else {
                findViewById<AppCompatTextView>(R.id.customer_cash_status_title).setTextColor(this.color(R.color.color_FF4F25))
            }

            if (findViewById<AppCompatTextView>(R.id.customer_cash_sign_title).text == getString(R.string.customer_cash_sign_tag)) {
                findViewById<AppCompatTextView>(R.id.customer_cash_sign_title).setTextColor(this.color(R.color.color_666666))
            } else {
                findViewById<AppCompatTextView>(R.id.customer_cash_sign_title).setTextColor(this.color(R.color.color_FF4F25))
            }

            if (findViewById<AppCompatTextView>(R.id.customer_cash_matched_title).text == getString(R.string.customer_cash_matched_tag)) {
                findViewById<AppCompatTextView>(R.id.customer_cash_matched_title).setTextColor(this.color(R.color.color_666666))
            } else {
                findViewById<AppCompatTextView>(R.id.customer_cash_matched_title).setTextColor(this.color(R.color.color_FF4F25))
            }

            findViewById<AppCompatImageView>(R.id.customer_cash_status_arrow).setImageDrawable(this.drawable(R.drawable.svg_ic_group_by))
            findViewById<AppCompatImageView>(R.id.customer_cash_sign_arrow).setImageDrawable(this.drawable(R.drawable.svg_ic_group_by))
            findViewById<AppCompatImageView>(R.id.customer_cash_matched_arrow).setImageDrawable(this.drawable(R.drawable.svg_ic_group_by))
            findViewById<AppCompatTextView>(R.id.customer_cash_filter_title).setTextColor(this.color(R.color.color_666666))
            findViewById<AppCompatImageView>(R.id.customer_cash_filter_arrow).setImageDrawable(this.drawable(R.drawable.svg_ic_group_filter))
        }


        // 状态过滤菜单
        findViewById<LinearLayout>(R.id.customer_cash_status).setOnClickListener {
            // Highlights this menu's title and arrow while it is open. The dismiss listener
            // decides the final color.
            findViewById<AppCompatTextView>(R.id.customer_cash_status_title).setTextColor(this.color(R.color.color_FF4F25))
            findViewById<AppCompatImageView>(R.id.customer_cash_status_arrow).setImageDrawable(this.drawable(R.drawable.svg_ic_group_by_select))
            val location = IntArray(2)
            findViewById<RelativeLayout>(R.id.customer_cash).getLocationOnScreen(location)
            // Swaps in the single-choice layout. Width and height are set again each time because
            // the multi menu leaves its own height on the shared popup.
            popupWindow.contentView = popFilterSingle
            popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
            popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
            popupWindow.isFocusable = true
            popupWindow.animationStyle = R.style.CustomPopupWindowTheme

            // popwindow menu
            with(popFilterSingle.findViewById<RecyclerView>(R.id.customer_filter_rv)) {
                // The one RecyclerView in the single-choice layout gets a fresh layout manager and
                // adapter on every open, so it lists the options of whichever menu was tapped.
                layoutManager = LinearLayoutManager(this@CashPortActivity)
                with(AdapterCustomerFilter()) {
                    adapter = this
                    setOnClickListener {
                        // Tapping the option already chosen skips the search and only closes the
                        // popup. Otherwise the choice is stored and marked, and the all option
                        // puts back the default tag so the dismiss listener greys the title.
                        if (status != title) {
                            status = title
                            setSelect(status)
                            if (title == getString(R.string.customer_cash_status_all)) {
                                this@CashPortActivity.findViewById<AppCompatTextView>(R.id.customer_cash_status_title).text = getString(R.string.customer_cash_status_tag)
                            } else {
                                this@CashPortActivity.findViewById<AppCompatTextView>(R.id.customer_cash_status_title).text = title
                            }
                            // Restarts from page 1 with the new status. If a request is still in
                            // flight, the guard in search lets this one through because filterKey
                            // now differs.
                            nextPageIndex = 1
                            search()
                        }
                        popupWindow.dismiss()
                    }
                    // Fills the list from the status map and marks the current choice.
                    setData(CustomerCashRole.status, status)
                }

            }

            // 显示"PopupWindow"
            popupWindow.showAsDropDown(findViewById<RelativeLayout>(R.id.customer_cash), 0, 0)
        }

        // Same flow as the status menu, using the sign options and the sign field.
        findViewById<LinearLayout>(R.id.customer_cash_sign).setOnClickListener {
            findViewById<AppCompatTextView>(R.id.customer_cash_sign_title).setTextColor(this.color(R.color.color_FF4F25))
            findViewById<AppCompatImageView>(R.id.customer_cash_sign_arrow).setImageDrawable(this.drawable(R.drawable.svg_ic_group_by_select))
            val location = IntArray(2)
            findViewById<RelativeLayout>(R.id.customer_cash).getLocationOnScreen(location)
            popupWindow.contentView = popFilterSingle
            popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
            popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
            popupWindow.isFocusable = true
            popupWindow.animationStyle = R.style.CustomPopupWindowTheme

            // popwindow menu
            with(popFilterSingle.findViewById<RecyclerView>(R.id.customer_filter_rv)) {
                layoutManager = LinearLayoutManager(this@CashPortActivity)
                with(AdapterCustomerFilter()) {
                    adapter = this
                    setOnClickListener {
                        if (sign != title) {
                            sign = title
                            setSelect(sign)

                            if (title == getString(R.string.customer_cash_sign_all)) {
                                this@CashPortActivity.findViewById<AppCompatTextView>(R.id.customer_cash_sign_title).text = getString(R.string.customer_cash_sign_tag)
                            } else {
                                this@CashPortActivity.findViewById<AppCompatTextView>(R.id.customer_cash_sign_title).text = title
                            }
                            nextPageIndex = 1
                            search()
                        }
                        popupWindow.dismiss()
                    }
                    // Fills the list from the sign map and marks the current choice.
                    setData(CustomerCashRole.sign, sign)
                }

            }

            // 显示"PopupWindow"
            popupWindow.showAsDropDown(findViewById<RelativeLayout>(R.id.customer_cash), 0, 0)
        }

        // Same flow as the status menu, using the match options. The chosen key is sent as
        // recMatchDegree.
        findViewById<LinearLayout>(R.id.customer_cash_matched).setOnClickListener {
            findViewById<AppCompatTextView>(R.id.customer_cash_matched_title).setTextColor(this.color(R.color.color_FF4F25))
            findViewById<AppCompatImageView>(R.id.customer_cash_matched_arrow).setImageDrawable(this.drawable(R.drawable.svg_ic_group_by_select))
            val location = IntArray(2)
            findViewById<RelativeLayout>(R.id.customer_cash).getLocationOnScreen(location)
            popupWindow.contentView = popFilterSingle
            popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
            popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
            popupWindow.isFocusable = true
            popupWindow.animationStyle = R.style.CustomPopupWindowTheme

            // popwindow menu
            with(popFilterSingle.findViewById<RecyclerView>(R.id.customer_filter_rv)) {
                layoutManager = LinearLayoutManager(this@CashPortActivity)
                with(AdapterCustomerFilter()) {
                    adapter = this
                    setOnClickListener {
                        if (matched != title) {
                            matched = title
                            setSelect(matched)

                            if (title == getString(R.string.customer_cash_matched_all)) {
                                this@CashPortActivity.findViewById<AppCompatTextView>(R.id.customer_cash_matched_title).text = getString(R.string.customer_cash_matched_tag)
                            } else {
                                this@CashPortActivity.findViewById<AppCompatTextView>(R.id.customer_cash_matched_title).text = title
                            }
                            nextPageIndex = 1
                            search()
                        }
                        popupWindow.dismiss()
                    }
                    // Fills the list from the match map and marks the current choice.
                    setData(CustomerCashRole.match, matched)
                }

            }

            // 显示"PopupWindow"
            popupWindow.showAsDropDown(findViewById<RelativeLayout>(R.id.customer_cash), 0, 0)
        }

        // 其他多选过滤菜单
        findViewById<LinearLayout>(R.id.customer_cash_filter).setOnClickListener {
            findViewById<AppCompatTextView>(R.id.customer_cash_filter_title).setTextColor(this.color(R.color.color_FF4F25))
            findViewById<AppCompatImageView>(R.id.customer_cash_filter_arrow).setImageDrawable(this.drawable(R.drawable.svg_ic_group_filter_select))
            val location = IntArray(2)
            findViewById<RelativeLayout>(R.id.customer_cash).getLocationOnScreen(location)
            popupWindow.contentView = popFilterMulti
            popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
            // The height is the root's current height minus the 40 dimen and the navigation bar
            // height. It is read at tap time, when the root has been laid out. The single-choice
            // menus set it back to WRAP_CONTENT.
            popupWindow.height = findViewById<FrameLayout>(R.id.customer_cash_root).height - dimen(R.dimen.dimen_40) - dimen(R.dimen.navigation_bar_height)
            popupWindow.isFocusable = true
            popupWindow.animationStyle = R.style.CustomPopupWindowTheme

            // popwindow menu
            popFilterMulti.findViewById<CustomerFilterGridView>(R.id.customer_user_filter_cf).setData(CustomerCashRole.filter[getString(R.string.customer_cash_active_status)], selectFilterCf)
            popFilterMulti.findViewById<CustomerFilterInputView>(R.id.customer_user_filter_dqbzj).setData(CustomerCashRole.filter[getString(R.string.customer_cash_deposit)], dStart, dEnd)
            popFilterMulti.findViewById<CustomerFilterInputView>(R.id.customer_user_filter_cfbzj).setData(CustomerCashRole.filter[getString(R.string.customer_cash_active_deposit)], aDStart, aDEnd)

            // 显示"PopupWindow"
            popupWindow.showAsDropDown(findViewById<RelativeLayout>(R.id.customer_cash), 0, 0)
        }
    }


    /**
     * Builds request parameters from the filter fields and loads the page in nextPageIndex. Each
     * page goes to the adapter with its first-page and last-page flags, and the response decides
     * the next page for load-more.
     */
    fun search() {
        // Skips the call when the page it would fetch is already in flight with the same filters.
        // pageIndex holds the page of the running request and is -1 when none runs, so the first
        // search (nextPageIndex 1) always passes.
        if (pageIndex == nextPageIndex && requestKey == filterKey()) {
            return
        }
        // 将选中的触发状态拼接为逗号分隔的字符串
        var cfstData = ""
        // Joins the selected values in map order with commas. Values "1" and "3" give "1,3,", and
        // the trailing comma is cut below to give "1,3". An empty map gives "".
        val its = selectFilterCf.entries.iterator()
        while (its.hasNext()) {
            val entry = its.next()
            cfstData += entry.value
            cfstData += ","
        }

        if (cfstData.isNotEmpty() && cfstData[cfstData.length - 1] == ',') {
            cfstData = cfstData.substring(0, cfstData.length - 1)
        }

        // The deposit bounds are typed in units of 10,000 and sent scaled, e.g. "5" becomes
        // "50000". Non-numeric text gives an empty bound.
        val dqStart = if (dStart.isNotEmpty()) {
            dStart.scaledByTenThousand()
        } else {
            ""
        }

        val dqEnd = if (dEnd.isNotEmpty()) {
            dEnd.scaledByTenThousand()
        } else {
            ""
        }


        // Set before the request is sent, so a second load-more for the same page and filters
        // returns early at the guard above; a filter change gets through and supersedes it.
        pageIndex = nextPageIndex
        // The key leaves out the page, so a load-more under the same filters shares the key of the
        // request before it.
        val key = filterKey()
        requestKey = key
        // The page size is fixed at 20. The three single-choice keys are looked up in their maps
        // to get the values sent. aDStart and aDEnd go out as typed, unlike the scaled deposit
        // bounds.
        SlothString.request(RestConstants.CUSTOMER_CASH)
                .param("pageIndex", nextPageIndex.toString())
                .param("pageSize", 20.toString())
                .param("recStatus", CustomerCashRole.status[status])
                .param("signStatus", CustomerCashRole.sign[sign])
                .param("recMatchDegree", CustomerCashRole.match[matched])
                .param("triggerStatus", cfstData)
                .param("currentBondStart", dqStart)
                .param("currentBondEnd", dqEnd)
                .param("trgAmountStart", aDStart)
                .param("trgAmountEnd", aDEnd)
                .onSuccess(RespCustomerIndex::class.java) { resp ->
                    if (key != requestKey) return@onSuccess
                    // An error response shows the empty view and does not change the adapter's
                    // items or the paging fields.
                    if (resp.error()) {
                        showNoData(true, R.id.customer_cash_no_data, subTitle = "")
                        return@onSuccess
                    }
                    val info = resp.info
                    val list = info?.list
                    if (info != null && list != null) {
                        // An empty first page means no customer matches. It shows the empty view
                        // and returns before nextPageIndex changes.
                        if (info.isFirstPage && list.isEmpty()) {
                            showNoData(true, R.id.customer_cash_no_data, subTitle = "")
                            return@onSuccess
                        }
                        // The server's nextPage is kept for load-more. On the last page it is
                        // overwritten with -1 below, which ends paging.
                        nextPageIndex = info.nextPage
                        adapterCustomer.setDataWithClear(list, info.isLastPage, info.isFirstPage)
                        if (info.isLastPage) {
                            nextPageIndex = -1
                        }
                        if (info.isFirstPage) {
                            // A new first page scrolls the list back to the top, so filtered
                            // results start at their first row.
                            findViewById<RecyclerView>(R.id.customer_cash_rv).smoothScrollToPosition(0)
                        }
                        showNoData(false)
                        return@onSuccess
                    }
                    // A success with no info or no list clears the adapter and shows the empty
                    // view.
                    adapterCustomer.clear()
                    showNoData(true, R.id.customer_cash_no_data, subTitle = "")
                }
                .onFailed { _, _ ->
                    if (key != requestKey) return@onFailed
                    showNoData(true, R.id.customer_cash_no_data, subTitle = "")
                }
                .onCompleted {
                    // Releases the guard in search. A stale request's completion leaves pageIndex
                    // alone, because a newer request with a different key now owns it.
                    if (key == requestKey) pageIndex = -1
                }
                .get()
    }

    /**
     * Joins every filter field into one string and leaves out the page. The map contributes its
     * toString, such as "{a=1}". Two searches with equal keys ask for the same data, apart from
     * the page.
     */
    private fun filterKey(): String =
            "$status|$sign|$matched|$selectFilterCf|$dStart|$dEnd|$aDStart|$aDEnd"
}
