/*
 * Runs a customer or cash search screen with debounced input and paged results. Each edit clears
 * pending handler message 0 and schedules a new one after searchDelay. Handling that message
 * resets paging to page 1 and calls search(), which sends a paged GET whose success callback fills
 * the adapter. Scrolling onto the last row calls search() again for nextPageIndex. pageIndex holds
 * the page in flight, nextPageIndex holds the page to fetch next (-1 once the last page arrives),
 * and onCompleted clears pageIndex. A watermark with the saved user's account is drawn behind the
 * list.
 */
package com.cylelor.dafang.homepages.customer.search

import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.extensions.color
import com.cylelor.dafang.extensions.dimen
import com.cylelor.dafang.extensions.heightPixels
import com.cylelor.dafang.extensions.widthPixels
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespCustomerIndex
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.persistent.SavedUser
import com.cylelor.dafang.utils.MarkUtil
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.calnonex.slothrestme.SlothString
import kotlinx.android.synthetic.main.activity_customer_serarch.*

@Route(path = RouterUtil.ROUTER_ACTIVITY_CUSTOMER_SEARCH)
@AnalyzeScene("/modules/customer/search")
class CustomerSearchActivity : BaseActivity() {

    companion object {
        const val CUSTOMER_SEARCH_TYPE = "cst"
        const val SEARCH_CUSTOMER = "customer"
        const val SEARCH_CASH = "cash"
    }

    // Default debounce in milliseconds between the last edit and the search request.
    private val delay = 500L

    private val adapterCustomer = AdapterSearchCustomer()

    // Set to 0 when a history tag is tapped so that search fires at once, then restored to delay
    // in onCompleted.
    private var searchDelay = delay

    // It stays at -1 after the last page, which stops the scroll listener from calling search().
    private var nextPageIndex = 1 // 1开始拉取

    // search() returns early while this equals nextPageIndex, so repeated scroll events do not
    // send the same page twice. It is -1 when no request is running.
    private var pageIndex = -1

    private var searchUrl = ""

    // Message 0 starts a fresh search from page 1. Other message codes are consumed and ignored.
    private val handler = Handler(Looper.getMainLooper(), Handler.Callback {
        when (it.what) {
            0 -> {
                nextPageIndex = 1
                pageIndex = -1
                search()
            }
            else -> {
            }
        }
        return@Callback true
    })

    override fun setStatusBarColor() {
        setStatusBarLightMode(ContextCompat.getColor(this, R.color.color_F5F5F6))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_serarch)
        // Any extra other than "customer", including a missing one, selects the cash endpoint.
        searchUrl = if (SEARCH_CUSTOMER != getExtraByKey(CUSTOMER_SEARCH_TYPE)) {
            RestConstants.CUSTOMER_CASH
        } else {
            RestConstants.CUSTOMER_SEARCH
        }
        customer_search_cancel.setOnClickListener {
            finish()
        }
        customer_search_history_delete.setOnClickListener {
            MyPreference.clearSearchHistory()
            initHistory()
        }
        customer_search_edit_clear.setOnClickListener {
            customer_search_edit.editableText.clear()
            showKeyBoard(true)
        }
        customer_search_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                s ?: return
                // Cancelling first means only the last edit in a burst searches. For example,
                // typing "a" schedules a search at t+500; typing "b" at t+200 cancels it and
                // schedules t+700.
                handler.removeMessages(0)
                if (s.isNotEmpty()) {
                    customer_search_edit_clear.visibility = View.VISIBLE
                    handler.sendMessageDelayed(handler.obtainMessage(0), searchDelay)
                } else {
                    customer_search_edit_clear.visibility = View.GONE
                    customer_search_rv.visibility = View.GONE
                    initHistory()
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        initHistory()
        customer_search_rv.layoutManager = LinearLayoutManager(this)
        customer_search_rv.adapter = adapterCustomer
        customer_search_rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = customer_search_rv.layoutManager
                val layoutManager1 = layoutManager as LinearLayoutManager
                // The last row is the footer, so 20 customers plus the footer make 21 items, and
                // seeing position 20 requests the next page while nextPageIndex is positive.
                if (adapterCustomer.itemCount > 0
                        && layoutManager1.findLastVisibleItemPosition() == adapterCustomer.itemCount - 1
                        && nextPageIndex > 0) {
                    search()
                }
            }
        })
        // Without a saved user or user info, the watermark is skipped and onCreate ends here.
        val savedUser = SavedUser.get() ?: return
        val userInfo = savedUser.info
        userInfo ?: return
        customer_search_watter_mask.background = MarkUtil.getMarkTextBitmapDrawable(this,
                userInfo.account, widthPixels, heightPixels / 2)
    }

    override fun onResume() {
        super.onResume()
        customer_search_edit.requestFocus()
    }

    override fun finish() {
        super.finish()
        // Dropping a pending message 0 stops a debounced search from running after the screen
        // closes.
        handler.removeMessages(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeMessages(0)
    }

    // Rebuilds the history tag area from scratch each time, which is why the container is emptied
    // first. A null or empty history hides the whole section.
    private fun initHistory() {
        customer_search_history_container.removeAllViews()
        val searchHistory = MyPreference.getSearchHistory() ?: let {
            customer_search_history_view.visibility = View.GONE
            return
        }
        val xDistance = dimen(R.dimen.dimen_8)
        val textPaddingHorizontal = dimen(R.dimen.dimen_16).toInt()
        // Usable row width is the screen width minus dimen_28; each tag uses up its width plus the
        // dimen_8 gap.
        var remain = widthPixels - dimen(R.dimen.dimen_28)
        var xDistanceCount = 0
        var yDistanceCount = dimen(R.dimen.dimen_16).toInt()
        val paint = Paint()
        paint.textSize = dimen(R.dimen.dimen_12).toFloat()
        paint.color = color(R.color.color_999999)
        if (searchHistory.isEmpty()) {
            customer_search_history_view.visibility = View.GONE
        } else {
            // Lay out the history tags in rows, wrapping when the remaining width is too small
            searchHistory.asReversed().forEach {
                val textView = AppCompatTextView(this)
                textView.text = it
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen(R.dimen.dimen_12).toFloat())
                textView.setTextColor(color(R.color.color_999999))
                textView.gravity = Gravity.CENTER
                // Tag width is the measured text width plus dimen_16 of horizontal padding in
                // total.
                val width = paint.measureText(it).toInt() + textPaddingHorizontal
                val layoutParams = FrameLayout.LayoutParams(width,
                        dimen(R.dimen.dimen_24).toInt())
                // The check is strict, so a tag that fits exactly still wraps. For example, with
                // remain 300, width 80 and gap 8, the tag sits on the current row and remain drops
                // to 212. Otherwise a new row starts one tag height plus one gap lower, at x 0.
                if (remain > width) {
                    layoutParams.marginStart = xDistanceCount
                    layoutParams.topMargin = yDistanceCount
                    xDistanceCount += width + xDistance.toInt()
                    remain = remain - width - xDistance.toInt()
                } else {
                    yDistanceCount += dimen(R.dimen.dimen_24).toInt() + dimen(R.dimen.dimen_8).toInt()
                    layoutParams.marginStart = 0
                    layoutParams.topMargin = yDistanceCount
                    xDistanceCount = width + xDistance.toInt()
                    remain = widthPixels - dimen(R.dimen.dimen_28) - width - xDistance.toInt()
                }
                customer_search_history_container.addView(textView, layoutParams)
                textView.setOnClickListener {
                    // Setting text fires afterTextChanged, which then schedules the search with
                    // zero delay.
                    searchDelay = 0
                    customer_search_edit.setText(textView.text)
                    customer_search_edit.setSelection(textView.text.length)
                    showKeyBoard(false)
                }
            }
            customer_search_history_view.visibility = View.VISIBLE
        }
    }

    private fun search() {
        if (pageIndex == nextPageIndex) { // 请求中
            return
        }
        pageIndex = nextPageIndex
        // The query is captured so the callback can tell whether the input changed while the
        // request ran.
        val query = customer_search_edit.editableText.toString()
        SlothString.request(searchUrl)
                .param("pageIndex", nextPageIndex.toString())
                .param("pageSize", 20.toString())
                .param("search", query)
                .onSuccess(RespCustomerIndex::class.java) { _, response ->
                    if (query != customer_search_edit.editableText.toString()) return@onSuccess
                    if (response.error()) {
                        error()
                        return@onSuccess
                    }
                    customer_search_history_view.visibility = View.GONE
                    val info = response.info
                    // A missing info or list clears the results and shows the no-data view in
                    // customer_search_error.
                    info ?: let {
                        adapterCustomer.clear()
                        showNoData(true, R.id.customer_search_error)
                        return@onSuccess
                    }
                    val list = info.list ?: let {
                        adapterCustomer.clear()
                        showNoData(true, R.id.customer_search_error)
                        return@onSuccess
                    }
                    // An empty first page also hides the list. An empty later page still falls
                    // through and only refreshes the footer.
                    if (info.isFirstPage && info.list.isEmpty()) {
                        adapterCustomer.clear()
                        customer_search_rv.visibility = View.GONE
                        showNoData(true, R.id.customer_search_error)
                        return@onSuccess
                    }
                    // The server's next page is used unless this is the last page, in which case
                    // -1 below ends paging.
                    nextPageIndex = info.nextPage
                    if (info.isFirstPage) {
                        // A first page replaces earlier results instead of appending to them.
                        adapterCustomer.clear()
                    }
                    adapterCustomer.setData(list, info.isLastPage)
                    if (info.isLastPage) {
                        nextPageIndex = -1
                    }
                    // The list scrolls back to the top when a new query's first page arrives.
                    if (info.isFirstPage) {
                        customer_search_rv.smoothScrollToPosition(0)
                    }
                    customer_search_rv.visibility = View.VISIBLE
                    showNoData(false, R.id.customer_search_error)
                    showError(false, R.id.customer_search_error)
                }
                .onFailed { _, code, _ ->
                    if (code != 401) {
                        error()
                    }
                }
                .onCompleted {
                    // Resetting pageIndex lets the next scroll or retry call search() again, and
                    // searchDelay goes back to the default after a history tap.
                    showLoading(false)
                    pageIndex = -1
                    searchDelay = delay
                }
                .get()
    }

    private fun error() {
        // Retry shows loading and calls search() with the unchanged nextPageIndex, since that
        // value changes only on success, so the failed page is requested again.
        showError(true, R.id.customer_search_error) {
            showLoading(true)
            search()
        }
    }

}
