/*
 * Runs an as-you-type search against one of two endpoints, picked by an intent extra, and shows
 * results in a paged list. While the box is empty it shows past searches as tappable tags instead.
 * Each edit resets a delayed message 0 on the handler, so only the last edit in the delay window
 * fires. When it fires, paging is reset and search asks for page 1. Scrolling to the last row
 * calls search again for nextPageIndex. pageIndex blocks a second request while one is in flight,
 * and nextPageIndex of -1 means there are no more pages.
 */
package com.cylelor.crm.mobile.homepages.customer.search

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
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.extensions.color
import com.cylelor.crm.mobile.extensions.dimen
import com.cylelor.crm.mobile.extensions.getHeightPixels
import com.cylelor.crm.mobile.extensions.getWidthPixels
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.responses.RespCustomerIndex
import com.cylelor.crm.mobile.persistent.MyPreference
import com.cylelor.crm.mobile.persistent.SavedUser
import com.cylelor.crm.mobile.utils.MarkUtil
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene
import com.calnonex.slothrestme.SlothString
import kotlinx.android.synthetic.main.activity_customer_serarch.*

@AnalyzeScene("/modules/customer/search")
class CustomerSearchActivity : BaseActivity() {

    // Default delay in milliseconds before a typed query is sent; onCompleted puts searchDelay
    // back to this after every request.
    private val delay = 500L
    private val adapterCustomer = AdapterSearchCustomer()
    // A history tag tap sets this to 0 so its search fires at once.
    var searchDelay = delay
    // Page the next search asks for: 1 after a reset, -1 once the last page has loaded, which
    // stops the scroll listener from paging.
    private var nextPageIndex = 1
    // Page of the request now in flight, or -1 when none is pending.
    private var pageIndex = -1
    private var searchUrl = ""

    // afterTextChanged removes any pending message 0 and posts a new one, so this only runs after
    // typing pauses. Clearing both indexes makes the search start from page 1, even while an older
    // request is pending.
    private val handler = Handler(Looper.getMainLooper(), Handler.Callback { msg ->
        if (msg.what == 0) {
            nextPageIndex = 1
            pageIndex = -1
            search()
        }
        // Returning true marks every message as handled, including ones whose what is not 0.
        return@Callback true
    })

    companion object {
        const val CUSTOMER_SEARCH_TYPE = "cst"
        const val SEARCH_CUSTOMER = "customer"
        const val SEARCH_CASH = "cash"
    }

    override fun setStatusBarColor() {
        setStatusBarLightMode(ContextCompat.getColor(this, R.color.color_F5F5F6))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_serarch)

        // Any other extra value, or none at all, selects CUSTOMER_CASH.
        searchUrl = if (getExtraByKey(CUSTOMER_SEARCH_TYPE) == SEARCH_CUSTOMER) {
            RestConstants.CUSTOMER_SEARCH
        } else {
            RestConstants.CUSTOMER_CASH
        }

        customer_search_cancel.setOnClickListener {
            finish()
        }

        customer_search_history_delete.setOnClickListener {
            MyPreference.clearSearchHistory()
            initHistory()
        }

        customer_search_edit_clear.setOnClickListener {
            // Clearing fires afterTextChanged with empty text, which hides the list and rebuilds
            // the history.
            customer_search_edit.editableText.clear()
            showKeyBoard(true)
        }

        customer_search_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // The pending search is cancelled before the empty check, so emptying the box
                    // also drops a debounced search for the old text.
                    handler.removeMessages(0)
                    if (s.isNotEmpty()) {
                        customer_search_edit_clear.visibility = View.VISIBLE
                        handler.sendMessageDelayed(handler.obtainMessage(0) , searchDelay)
                    } else {
                        customer_search_edit_clear.visibility = View.GONE
                        customer_search_rv.visibility = View.GONE
                        initHistory()
                    }

                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

        })
        initHistory()

        customer_search_rv.layoutManager = LinearLayoutManager(this)
        customer_search_rv.adapter = adapterCustomer
        customer_search_rv.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = (customer_search_rv.layoutManager as LinearLayoutManager)
                // This runs on every scroll step. The pageIndex guard in search keeps repeated
                // calls for the same page from sending duplicate requests.
                if (adapterCustomer.getItemCount() > 0 && layoutManager.findLastVisibleItemPosition() == adapterCustomer.getItemCount() - 1 && nextPageIndex > 0) {
                    search()
                }
            }
        })

        SavedUser.get()?.info?.let {
            // The watermark uses the account text, is screen-wide and is half the screen tall.
            customer_search_watter_mask.background = MarkUtil.getMarkTextBitmapDrawable(this, it.account, getWidthPixels(this), getHeightPixels(this) / 2)
        }
    }

    override fun onResume() {
        super.onResume()
        customer_search_edit.requestFocus()
    }

    override fun finish() {
        super.finish()
        // Removing the message here and again in onDestroy stops a debounced search from firing
        // after the screen closes.
        handler.removeMessages(0)
    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeMessages(0)
    }

    // Lays tags out by hand in a FrameLayout using start and top margins, wrapping like a flow
    // layout. x is the next start offset, y is the current row's top, and rWidth is the room left
    // in the row.
    private fun initHistory() {
        customer_search_history_container.removeAllViews()
        val searchHistory = MyPreference.getSearchHistory()
        if (searchHistory == null) {
            customer_search_history_view.visibility = View.GONE
            return
        }
        val fixPadding = dimen(R.dimen.dimen_16)
        val fixMargin = dimen(R.dimen.dimen_8)

        var x = 0
        var y = dimen(R.dimen.dimen_16)
        var rWidth = getWidthPixels(this) - dimen(R.dimen.dimen_28)

        val paint = Paint().apply {
            textSize = dimen(R.dimen.dimen_12).toFloat()
            color = color(R.color.color_999999)
        }
        if (searchHistory.isEmpty()) {
            customer_search_history_view.visibility = View.GONE
            return
        } else {
            // Tags appear in reverse list order, so the last stored entry comes first.
            searchHistory.asReversed().forEach {
                val textView = AppCompatTextView(this).apply {
                    text = it
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, dimen(R.dimen.dimen_12).toFloat())
                    setTextColor(color(R.color.color_999999))
                    gravity = Gravity.CENTER
                }
                // Example: text measuring 60px plus 16px padding gives a 76px tag. With rWidth 300
                // it goes at the current x, then x grows by 84 with the 8px margin and rWidth
                // drops to 216.
                val textWidth = paint.measureText(it).toInt() + fixPadding
                val param = FrameLayout.LayoutParams(textWidth, dimen(R.dimen.dimen_24))
                // Place the tag on the current row if it fits, otherwise wrap to a new row
                if (rWidth > textWidth) {
                    param.marginStart = x
                    param.topMargin = y

                    x += textWidth + fixMargin
                    rWidth -= (textWidth + fixMargin)
                } else {
                    // On wrap the row moves down by tag height plus an 8px gap. The tag starts at
                    // 0, and rWidth becomes the full row width minus this tag and its margin.
                    y += (dimen(R.dimen.dimen_24) + dimen(R.dimen.dimen_8))
                    param.marginStart = 0
                    param.topMargin = y

                    x = textWidth + fixMargin
                    rWidth = getWidthPixels(this) - dimen(R.dimen.dimen_28) - textWidth - fixMargin
                }

                customer_search_history_container.addView(textView, param)
                textView.setOnClickListener {
                    // With zero delay, the setText below makes the watcher post an immediate
                    // search.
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
        // Returns early when this page is already being fetched.
        if(pageIndex == nextPageIndex) return
        pageIndex = nextPageIndex
        // The query is captured now, and the success handler drops the response if the box text
        // has changed since.
        val query = customer_search_edit.editableText.toString()
        SlothString.request(searchUrl).param("pageIndex", nextPageIndex.toString())
                .param("pageSize", 20.toString())
                .param("search", query)
                .onSuccess(RespCustomerIndex::class.java) { respCustomerIndex ->
                    if (query != customer_search_edit.editableText.toString()) return@onSuccess
                    // A response flagged as an error shows the retry view and leaves the list as
                    // it is.
                    if(respCustomerIndex.error()) {
                        error()
                        return@onSuccess
                    }
                    customer_search_history_view.visibility = View.GONE
                    val info = respCustomerIndex.info
                    val list = info?.list
                    if (info != null && list != null) {
                        // An empty first page clears the old results and shows the no-data view.
                        if (info.isFirstPage && list.isEmpty()) {
                            adapterCustomer.clear()
                            showNoData(true, R.id.customer_search_error)
                        } else {
                            // nextPage comes from the response, then is forced to -1 below on the
                            // last page.
                            nextPageIndex = info.nextPage
                            if (info.isFirstPage) {
                                adapterCustomer.clear()
                            }
                            adapterCustomer.setData(list, info.isLastPage)
                            if (info.isLastPage) {
                                nextPageIndex = -1
                            }
                            if (info.isFirstPage) {
                                customer_search_rv.smoothScrollToPosition(0);
                            }
                            customer_search_rv.visibility = View.VISIBLE
                            showNoData(false, R.id.customer_search_error)
                            showError(false, R.id.customer_search_error)
                        }
                    } else {
                        // A missing info or list is treated as no data.
                        adapterCustomer.clear()
                        showNoData(true, R.id.customer_search_error)
                    }
                }
                .onFailed { errorCode, _ ->
                    if(errorCode != 401) {
                        // A 401 shows no error view from this screen.
                        error()
                    }
                }
                .onCompleted {
                    showLoading(false)
                    // Clearing the guard lets a retry or the next scroll ask for the page again.
                    // On failure nextPageIndex is unchanged, so the same page is retried.
                    pageIndex = -1;
                    searchDelay = delay
                }
                .get()
    }

    // The retry action shows loading and repeats search for the same nextPageIndex.
    private fun error() {
        showError(true, R.id.customer_search_error) {
            showLoading(true)
            search()
        }
    }
}
