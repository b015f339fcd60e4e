/*
 * Shows a paged list of cash customers under a row of filter tabs, plus a header that compares the
 * current average amount with the last one. onCreate wires the back and search buttons, builds the
 * filters through initFilter, binds the list adapter and starts the first search and the average
 * request. Every filter change stores its choice in the activity's fields, sets nextPageIndex back
 * to 1 and calls search, which reads all of those fields into one request. pageIndex,
 * nextPageIndex and searchSeq are shared between search, its callbacks and the load-more hook, and
 * together they decide which request may run and which response may touch the list.
 */
package com.cylelor.crm.mobile.homepages.customer.cash

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.extensions.color
import com.cylelor.crm.mobile.extensions.dimen
import com.cylelor.crm.mobile.extensions.drawable
import com.cylelor.crm.mobile.homepages.customer.adapter.AdapterCustomer
import com.cylelor.crm.mobile.homepages.customer.filter.adapter.AdapterCustomerFilter
import com.cylelor.crm.mobile.homepages.customer.filter.view.CustomerFilterGridView
import com.cylelor.crm.mobile.homepages.customer.filter.view.CustomerFilterInputView
import com.cylelor.crm.mobile.homepages.customer.filter.view.CustomerFilterPopupWindow
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.responses.RespCustomerCashAvg
import com.cylelor.crm.mobile.networks.responses.RespCustomerIndex
import com.cylelor.crm.mobile.utils.RouterUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene
import com.calnonex.slothrestme.SlothGson
import com.calnonex.slothrestme.SlothString
import java.math.BigDecimal

@AnalyzeScene("/modules/customer/cash/port")
class CashPortActivity : BaseActivity() {

    /**
     * Each of the three single-choice filters holds a key of its CustomerCashRole map, starting at
     * that map's first key. search turns the key into the request value by looking it up in the
     * same map.
     */
    var status = CustomerCashRole.status.keys.elementAt(0)
    var sign = CustomerCashRole.sign.keys.elementAt(0)
    var matched = CustomerCashRole.match.keys.elementAt(0)
    /**
     * Selected active-status items from the multi filter grid. search joins only the values into
     * the request, in the map's iteration order.
     */
    private val selectFilterCf = mutableMapOf<String, String>()
    /**
     * Deposit range as typed in the multi filter. An empty string means no bound, and search
     * scales a non-empty value by 10000 before sending it.
     */
    private var depositStart = ""
    private var depositEnd = ""
    /**
     * Second deposit range from the multi filter. search sends it as typed, with no scaling.
     */
    private var aDepositStart = ""
    private var aDepositEnd = ""

    /**
     * Page number of the request in flight, or -1 when none is running. It is set just before a
     * request goes out and reset only by the completion of the newest request.
     */
    private var pageIndex: Int = -1
    /**
     * Page that the next search asks for. It is 1 for a new search, takes the server's next page
     * after each success, and becomes -1 once the last page has arrived.
     */
    private var nextPageIndex = 1
    /**
     * Counts requests sent by search. Each callback compares its own number with this one, so a
     * response that a later search has superseded neither changes the list nor clears pageIndex.
     */
    private var searchSeq = 0

    private val adapterCustomer = AdapterCustomer()


    /**
     * Calls run in this order: layout and buttons, then filter listeners, then the list, then the
     * first page request, and last the independent average request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_customer_cash)

        findViewById<FrameLayout>(R.id.customer_cash_back).setOnClickListener {
            finish()
        }

        findViewById<FrameLayout>(R.id.customer_cash_search).setOnClickListener {
            // Opens the search module with a JSON parameter that marks the caller as the cash
            // list.
            RouterUtil.go(RestConstants.nativeModuleURL("/modules/customer/search"), this, SlothGson.toJson(
                hashMapOf("cst" to "cash")))
        }

        initFilter()

        findViewById<RecyclerView>(R.id.customer_cash_rv).layoutManager =
            androidx.recyclerview.widget.LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.customer_cash_rv).adapter = adapterCustomer

        // Load-more is enabled once here and is never turned off. The hook below decides whether a
        // new page is actually fetched.
        adapterCustomer.setCanLoadMore(true)
        adapterCustomer.setCanShowFooter(true)
        adapterCustomer.setOnLoadMore {
            // nextPageIndex is -1 after the last page, so this check stops load-more once the
            // server reports no further pages. An empty list never pages either, nor does a list
            // whose request is still in flight.
            if (adapterCustomer.itemCount > 0 && nextPageIndex > 0 && pageIndex == -1) {
                search()
            }
        }

        // First page with the default filters: each role field holds its first key, the multi
        // filter is empty and nextPageIndex is 1.
        search()

        // Header data is fetched once and separately from the list, so its success or failure does
        // not affect paging.
        SlothString.request(RestConstants.CUSTOMER_CASH_AVG)
            .onSuccess(RespCustomerCashAvg::class.java) {
                // An error body shows dashes and hides the change views. It returns early, so the
                // tips layout stays hidden in this case.
                if (it.error()) {
                    findViewById<AppCompatTextView>(R.id.customer_cash_title_text).text =
                        getString(R.string.customer_cash_notice, "-", "-", "-")
                    findViewById<AppCompatTextView>(R.id.customer_cash_notice_count).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.customer_cash_notice_tag).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.customer_cash_notice_title).visibility = View.GONE
                    return@onSuccess
                }

                it.info?.let { data ->

                    val avg = BigDecimal(data.avgAmount.toDouble() / 10000).setScale(1, BigDecimal.ROUND_HALF_UP)
                        .toFloat()
                    val lastAvg = BigDecimal(data.lastAvgAmount.toDouble() / 10000).setScale(1, BigDecimal.ROUND_HALF_UP)
                        .toFloat()

                    findViewById<AppCompatTextView>(R.id.customer_cash_title_text).text =
                        getString(R.string.customer_cash_notice, data.ktCount, data.cfCount, "$avg" + "万")
                    // The change is taken between the rounded values. It is negative when the
                    // average fell, e.g. 9.9 - 12.3 gives -2.4.
                    findViewById<AppCompatTextView>(R.id.customer_cash_notice_count).text =
                        "${BigDecimal(avg.toString()).subtract(BigDecimal(lastAvg.toString())).setScale(1, BigDecimal.ROUND_HALF_UP)}" + "万"
                    findViewById<AppCompatTextView>(R.id.customer_cash_notice_count).visibility = View.VISIBLE

                    // The arrow compares the raw amounts, not the rounded ones. So 123456 against
                    // 123400 shows the up arrow while the change text reads 0.0, and equal amounts
                    // also show the up arrow.
                    if (data.avgAmount >= data.lastAvgAmount) {
                        findViewById<AppCompatImageView>(R.id.customer_cash_notice_tag).setImageDrawable(
                            drawable(
                                this@CashPortActivity,
                                R.drawable.svg_customer_cash_up
                            )
                        )
                    } else {
                        findViewById<AppCompatImageView>(R.id.customer_cash_notice_tag).setImageDrawable(
                            drawable(
                                this@CashPortActivity,
                                R.drawable.svg_customer_cash_down
                            )
                        )
                    }
                    findViewById<AppCompatImageView>(R.id.customer_cash_notice_tag).visibility = View.VISIBLE
                    findViewById<AppCompatTextView>(R.id.customer_cash_notice_title).visibility = View.VISIBLE
                } ?: run {
                    findViewById<AppCompatTextView>(R.id.customer_cash_title_text).text =
                        getString(R.string.customer_cash_notice, "-", "-", "-")
                    findViewById<AppCompatTextView>(R.id.customer_cash_notice_count).visibility = View.GONE
                    findViewById<AppCompatImageView>(R.id.customer_cash_notice_tag).visibility = View.GONE
                    findViewById<AppCompatTextView>(R.id.customer_cash_notice_title).visibility = View.GONE
                }
                // Reached after info was present or absent, but never after an error body or a
                // failed request.
                findViewById<RelativeLayout>(R.id.customer_cash_tips).visibility = View.VISIBLE
            }
            .onFailed { _, _ ->
                findViewById<AppCompatTextView>(R.id.customer_cash_title_text).text =
                    getString(R.string.customer_cash_notice, "-", "-", "-")
                // A failed request leaves the tips layout in whatever state it had, and on the
                // first load that is its layout default.
                findViewById<AppCompatTextView>(R.id.customer_cash_notice_count).visibility = View.GONE
                findViewById<AppCompatImageView>(R.id.customer_cash_notice_tag).visibility = View.GONE
                findViewById<AppCompatTextView>(R.id.customer_cash_notice_title).visibility = View.GONE
            }
            .get()
    }

    /**
     * Clears only the multi filter fields. The three single-choice filters keep their current
     * keys, and the next search still sends them.
     */
    private fun resetFilter() {
        selectFilterCf.clear()
        depositStart = ""
        depositEnd = ""
        aDepositStart = ""
        aDepositEnd = ""
        // A page 1 request already in flight is superseded by this call.
        nextPageIndex = 1
        search()
    }


    /**
     * One popup is shared by four tabs. Each tab click swaps in its content view, restyles its own
     * tab and shows the popup below the filter bar, and the dismiss listener restyles every tab
     * afterwards.
     */
    private fun initFilter() {
        val popFilterMulti = View.inflate(this, R.layout.view_customer_cash_filter_multi, null)
        val popFilterSingle = View.inflate(this, R.layout.view_customer_filter_single, null)
        // A single instance means only one filter panel can be open at a time. Opening a tab
        // replaces whatever content the popup held before.
        val pop = CustomerFilterPopupWindow(this)

        // These input settings let the range fields in the multi filter take keyboard input while
        // the popup is shown.
        pop.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
        pop.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE


        // Cancel clears the stored multi filter values and runs a new page 1 search before it
        // closes the popup.
        popFilterMulti.findViewById<View>(R.id.customer_user_filter_cancel).setOnClickListener {
            resetFilter()
            pop.dismiss()
        }

        // Commit copies the grid selection and both ranges into the fields first. Only after that
        // does it request page 1, so search reads the new values.
        popFilterMulti.findViewById<View>(R.id.customer_user_filter_commit).setOnClickListener {
            selectFilterCf.clear()
            selectFilterCf.putAll(popFilterMulti.findViewById<CustomerFilterGridView>(R.id.customer_user_filter_cf).getSelectItems())
            depositStart =
                popFilterMulti.findViewById<CustomerFilterInputView>(R.id.customer_user_filter_dqbzj).getStartValue()
            depositEnd =
                popFilterMulti.findViewById<CustomerFilterInputView>(R.id.customer_user_filter_dqbzj).getEndValue()
            aDepositStart =
                popFilterMulti.findViewById<CustomerFilterInputView>(R.id.customer_user_filter_cfbzj).getStartValue()
            aDepositEnd =
                popFilterMulti.findViewById<CustomerFilterInputView>(R.id.customer_user_filter_cfbzj).getEndValue()
            nextPageIndex = 1
            search()
            pop.dismiss()
        }


        // Runs for every way the popup closes, including a tap on the same option or a tap outside
        // it.
        pop.setOnDismissListener {

            // A tab stays highlighted only while its title shows a chosen option. A title that
            // still reads the default tag text goes back to grey.
            if (findViewById<AppCompatTextView>(R.id.customer_cash_status_title).text == getString(R.string.customer_cash_status_tag)) {
                findViewById<AppCompatTextView>(R.id.customer_cash_status_title).setTextColor(
                    color(
                        this,
                        R.color.color_666666
                    )
                )
            } else {
                findViewById<AppCompatTextView>(R.id.customer_cash_status_title).setTextColor(
                    color(
                        this,
                        R.color.color_FF4F25
                    )
                )
            }

            if (findViewById<AppCompatTextView>(R.id.customer_cash_sign_title).text == getString(R.string.customer_cash_sign_tag)) {
                findViewById<AppCompatTextView>(R.id.customer_cash_sign_title).setTextColor(
                    color(
                        this,
                        R.color.color_666666
                    )
                )
            } else {
                findViewById<AppCompatTextView>(R.id.customer_cash_sign_title).setTextColor(
                    color(
                        this,
                        R.color.color_FF4F25
                    )
                )
            }

            if (findViewById<AppCompatTextView>(R.id.customer_cash_matched_title).text == getString(R.string.customer_cash_matched_tag)) {
                findViewById<AppCompatTextView>(R.id.customer_cash_matched_title).setTextColor(
                    color(
                        this,
                        R.color.color_666666
                    )
                )
            } else {
                findViewById<AppCompatTextView>(R.id.customer_cash_matched_title).setTextColor(
                    color(
                        this,
                        R.color.color_FF4F25
                    )
                )
            }

            // All three arrows return to the closed icon, whichever tab was open.
            findViewById<AppCompatImageView>(R.id.customer_cash_status_arrow).setImageDrawable(
                drawable(
                    this,
                    R.drawable.svg_ic_group_by
                )
            )
            findViewById<AppCompatImageView>(R.id.customer_cash_sign_arrow).setImageDrawable(
                drawable(
                    this,
                    R.drawable.svg_ic_group_by
                )
            )
            findViewById<AppCompatImageView>(R.id.customer_cash_matched_arrow).setImageDrawable(
                drawable(
                    this,
                    R.drawable.svg_ic_group_by
                )
            )
            // The multi filter tab always goes grey on close, even when filters are active,
            // because its state is not tracked by its title text.
            findViewById<AppCompatTextView>(R.id.customer_cash_filter_title).setTextColor(
                color(
                    this,
                    R.color.color_666666
                )
            )
            findViewById<AppCompatImageView>(R.id.customer_cash_filter_arrow).setImageDrawable(
                drawable(
                    this,
                    R.drawable.svg_ic_group_filter
                )
            )
        }


        // The status, sign and matched tabs follow the same pattern. Each highlights itself, loads
        // its CustomerCashRole map into the shared single-choice list and handles the choice.
        findViewById<LinearLayout>(R.id.customer_cash_status).setOnClickListener {

            findViewById<AppCompatTextView>(R.id.customer_cash_status_title).setTextColor(
                color(
                    this,
                    R.color.color_FF4F25
                )
            )
            findViewById<AppCompatImageView>(R.id.customer_cash_status_arrow).setImageDrawable(
                drawable(
                    this,
                    R.drawable.svg_ic_group_by_select
                )
            )

            findViewById<RelativeLayout>(R.id.customer_cash).getLocationOnScreen(intArrayOf(0, 0))
            // The single-choice content view is shared by three tabs, so its list is rebound on
            // every click.
            pop.contentView = popFilterSingle
            pop.width = ViewGroup.LayoutParams.MATCH_PARENT
            pop.height = ViewGroup.LayoutParams.WRAP_CONTENT
            pop.isFocusable = true
            pop.animationStyle = R.style.CustomPopupWindowTheme
            val rv = popFilterSingle.findViewById<RecyclerView>(R.id.customer_filter_rv)
            rv.layoutManager =
                LinearLayoutManager(
                    this
                )
            // A new adapter and listener are created on each open, replacing the ones from the
            // previous tab. This keeps the click handler tied to the right field.
            val filter = AdapterCustomerFilter()
            rv.adapter = filter
            filter.setOnClickListener {
                // Choosing the option that is already current skips the search and only dismisses
                // the popup.
                if (status != title) {
                    status = title
                    filter.setSelect(status)
                    // The "all" option shows the tab's default tag text as its title, and the
                    // dismiss listener then greys the tab.
                    if (title == getString(R.string.customer_cash_status_all)) {
                        findViewById<AppCompatTextView>(R.id.customer_cash_status_title).text =
                            getString(R.string.customer_cash_status_tag)
                    } else {
                        findViewById<AppCompatTextView>(R.id.customer_cash_status_title).text = title
                    }
                    nextPageIndex = 1
                    search()
                }
                pop.dismiss()
            }
            // The current key is passed in so the list can mark it as selected when it opens.
            filter.setData(CustomerCashRole.status, status)
            pop.showAsDropDown(findViewById<RelativeLayout>(R.id.customer_cash), 0, 0)

        }

        // Same flow as the status tab, but it reads and writes sign and the sign map.
        findViewById<LinearLayout>(R.id.customer_cash_sign).setOnClickListener {

            findViewById<AppCompatTextView>(R.id.customer_cash_sign_title).setTextColor(
                color(
                    this,
                    R.color.color_FF4F25
                )
            )
            findViewById<AppCompatImageView>(R.id.customer_cash_sign_arrow).setImageDrawable(
                drawable(
                    this,
                    R.drawable.svg_ic_group_by_select
                )
            )

            findViewById<RelativeLayout>(R.id.customer_cash).getLocationOnScreen(intArrayOf(0, 0))
            pop.contentView = popFilterSingle
            pop.width = ViewGroup.LayoutParams.MATCH_PARENT
            pop.height = ViewGroup.LayoutParams.WRAP_CONTENT
            pop.isFocusable = true

            pop.animationStyle = R.style.CustomPopupWindowTheme
            val rv = popFilterSingle.findViewById<RecyclerView>(R.id.customer_filter_rv)
            rv.layoutManager =
                LinearLayoutManager(
                    this
                )
            val filter = AdapterCustomerFilter()
            rv.adapter = filter
            filter.setOnClickListener {
                if (sign != title) {
                    sign = title
                    filter.setSelect(sign)
                    if (title == getString(R.string.customer_cash_sign_all)) {
                        findViewById<AppCompatTextView>(R.id.customer_cash_sign_title).text =
                            getString(R.string.customer_cash_sign_tag)
                    } else {
                        findViewById<AppCompatTextView>(R.id.customer_cash_sign_title).text = title
                    }
                    nextPageIndex = 1
                    search()
                }
                pop.dismiss()
            }
            filter.setData(CustomerCashRole.sign, sign)
            pop.showAsDropDown(findViewById<RelativeLayout>(R.id.customer_cash), 0, 0)

        }

        // Same flow as the status tab, but it reads and writes matched and the match map.
        findViewById<LinearLayout>(R.id.customer_cash_matched).setOnClickListener {

            findViewById<AppCompatTextView>(R.id.customer_cash_matched_title).setTextColor(
                color(
                    this,
                    R.color.color_FF4F25
                )
            )
            findViewById<AppCompatImageView>(R.id.customer_cash_matched_arrow).setImageDrawable(
                drawable(
                    this,
                    R.drawable.svg_ic_group_by_select
                )
            )

            findViewById<RelativeLayout>(R.id.customer_cash).getLocationOnScreen(intArrayOf(0, 0))
            pop.contentView = popFilterSingle
            pop.width = ViewGroup.LayoutParams.MATCH_PARENT
            pop.height = ViewGroup.LayoutParams.WRAP_CONTENT
            pop.isFocusable = true

            pop.animationStyle = R.style.CustomPopupWindowTheme
            val rv = popFilterSingle.findViewById<RecyclerView>(R.id.customer_filter_rv)
            rv.layoutManager =
                LinearLayoutManager(
                    this
                )
            val filter = AdapterCustomerFilter()
            rv.adapter = filter
            filter.setOnClickListener {
                if (matched != title) {
                    matched = title
                    filter.setSelect(matched)
                    if (title == getString(R.string.customer_cash_matched_all)) {
                        findViewById<AppCompatTextView>(R.id.customer_cash_matched_title).text =
                            getString(R.string.customer_cash_matched_tag)
                    } else {
                        findViewById<AppCompatTextView>(R.id.customer_cash_matched_title).text = title
                    }
                    nextPageIndex = 1
                    search()
                }
                pop.dismiss()
            }
            filter.setData(CustomerCashRole.match, matched)
            pop.showAsDropDown(findViewById<RelativeLayout>(R.id.customer_cash), 0, 0)
        }

        // Opens the multi filter and refills its grid and inputs from the committed fields, so
        // each opening starts from the last committed state.
        findViewById<LinearLayout>(R.id.customer_cash_filter).setOnClickListener {
            findViewById<AppCompatTextView>(R.id.customer_cash_filter_title).setTextColor(
                color(
                    this,
                    R.color.color_FF4F25
                )
            )
            findViewById<AppCompatImageView>(R.id.customer_cash_filter_arrow).setImageDrawable(
                drawable(
                    this,
                    R.drawable.svg_ic_group_filter_select
                )
            )
            findViewById<RelativeLayout>(R.id.customer_cash).getLocationOnScreen(intArrayOf(0, 0))
            pop.contentView = popFilterMulti
            pop.width = ViewGroup.LayoutParams.MATCH_PARENT
            // The popup fills the root height minus the filter bar and the navigation bar dimens.
            // For example, a root of 1800 px with the two dimens at 120 px and 130 px gives 1550
            // px.
            pop.height = findViewById<FrameLayout>(R.id.customer_cash_root).height - dimen(
                this,
                R.dimen.dimen_40
            ) - dimen(this, R.dimen.navigation_bar_height)
            pop.isFocusable = true

            //设置弹出窗体动画效果
            pop.animationStyle = R.style.CustomPopupWindowTheme

            val cf = popFilterMulti.findViewById<CustomerFilterGridView>(R.id.customer_user_filter_cf)
            // The entry looked up by this label text must be a LinkedHashMap, or the cast throws.
            cf.setData(
                CustomerCashRole.filter[getString(R.string.customer_cash_active_status)] as LinkedHashMap<*, *>,
                selectFilterCf
            )

            // The first range goes to the input under the first deposit label, and the second
            // range to the input under the active deposit label.
            popFilterMulti.findViewById<CustomerFilterInputView>(R.id.customer_user_filter_dqbzj)
                .setData(
                    CustomerCashRole.filter[getString(R.string.customer_cash_deposit)] as LinkedHashMap<*, *>,
                    depositStart,
                    depositEnd
                )
            popFilterMulti.findViewById<CustomerFilterInputView>(R.id.customer_user_filter_cfbzj)
                .setData(
                    CustomerCashRole.filter[getString(R.string.customer_cash_active_deposit)] as LinkedHashMap<*, *>,
                    aDepositStart,
                    aDepositEnd
                )

            pop.showAsDropDown(findViewById<RelativeLayout>(R.id.customer_cash), 0, 0)
        }
    }

    /**
     * Sends one page request built from every filter field and nextPageIndex. Page 1 responses
     * replace the list and later pages add to it.
     */
    fun search() {

        // pageIndex holds the page whose request is in flight, so a second call for that same page
        // returns here without a request. A load-more that fires twice while page 2 is loading
        // sends only one request. A page 1 call is a new search and always goes out.
        if (pageIndex == nextPageIndex && nextPageIndex != 1) {
            return
        }

        // Joins the selected values with commas. For example, values 1 and 3 give "1,3,", and the
        // trailing comma is cut to give "1,3"; an empty map sends an empty string.
        var triggerStatus = ""

        for (i in selectFilterCf.entries) {
            triggerStatus += i.value
            triggerStatus += ","
        }
        if (triggerStatus.isNotEmpty()) {
            if (triggerStatus[triggerStatus.length - 1] == ',') {
                triggerStatus = triggerStatus.substring(0, triggerStatus.length - 1)
            }
        }

        // the deposit filter is entered in units of ten thousand
        val currentBondStart = if (depositStart.isNotEmpty()) "" + depositStart.toInt() * 10000 else ""
        // For example, "5" is sent as "50000", while an empty field stays empty.
        val currentBondEnd = if (depositEnd.isNotEmpty()) "" + depositEnd.toInt() * 10000 else ""

        // This is set before the request goes out, so the guard drops repeated load-more calls for
        // this page until the request completes; a page 1 call still goes out and supersedes it.
        pageIndex = nextPageIndex
        // Taken after the guard, so only a request that actually goes out gets a number.
        val seq = ++searchSeq

        // Page size is fixed at 20. The three role parameters are the values that the
        // CustomerCashRole maps hold for the current keys.
        SlothString.request(RestConstants.CUSTOMER_CASH).param("pageIndex", "$nextPageIndex")
            .param("pageSize", "20")
            .param("recStatus", CustomerCashRole.status[status])
            .param("signStatus", CustomerCashRole.sign[sign])
            .param("recMatchDegree", CustomerCashRole.match[matched])
            .param("triggerStatus", triggerStatus)
            .param("currentBondStart", currentBondStart)
            .param("currentBondEnd", currentBondEnd)
            .param("trgAmountStart", aDepositStart)
            .param("trgAmountEnd", aDepositEnd)

            .onSuccess(RespCustomerIndex::class.java) { body ->

                if (seq != searchSeq) return@onSuccess
                // An error body shows the no-data view without clearing the adapter.
                if (body.error()) {
                    showNoData(true, R.id.customer_cash_no_data, null, "")
                    return@onSuccess
                }

                val data = body.info
                val list = data?.list

                if (data != null && list != null) {
                    // An empty first page shows the no-data view and returns before nextPageIndex
                    // changes.
                    if (data.isFirstPage && list.isEmpty()) {
                        showNoData(true, R.id.customer_cash_no_data, null, "")
                        return@onSuccess
                    }

                    // The last-page check runs after the server's next page is stored, so on the
                    // last page -1 always wins. This is what makes load-more stop.
                    nextPageIndex = data.nextPage
                    adapterCustomer.setDataWithClear(list, data.isLastPage, data.isFirstPage)
                    if (data.isLastPage) {
                        nextPageIndex = -1
                    }

                    // A new search scrolls back to the top, so the replaced list is shown from its
                    // first row.
                    if (data.isFirstPage) {
                        findViewById<RecyclerView>(R.id.customer_cash_rv).smoothScrollToPosition(0)
                    }

                    showNoData(false)
                    return@onSuccess
                }

                // A response without info or without a list clears the adapter and shows the empty
                // state.
                adapterCustomer.clear()
                showNoData(true, R.id.customer_cash_no_data, null, "")

            }
            .onFailed { _, _ -> if (seq == searchSeq) showNoData(true, R.id.customer_cash_no_data, null, "") }
            .onCompleted {
                // A superseded request completes without touching pageIndex, so the newer
                // request's page stays marked as in flight until that request completes.
                if (seq == searchSeq) pageIndex = -1
            }

            .get()
    }
}
