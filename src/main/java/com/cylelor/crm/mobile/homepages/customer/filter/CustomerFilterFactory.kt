/*
 * Builds the content of the customer-list filter popups and wires their buttons so choices flow
 * back to the caller. There are three paths. showSingleFilter fills a one-list popup whose adapter
 * click forwards a callback and dismisses. showMultiFilter uses createFilterMulti to make a fixed
 * five-section layout, fills it from the shared CustomerSearchDTO, and has its buttons write or
 * clear that DTO plus a URL-encoded event payload on its Batch. showMulti builds sections from
 * MultiFilterModule entries and writes results back into those same modules. Every path sets the
 * popup to full width, wrap height, focusable and the same animation; the caller must still show
 * it.
 */
package com.cylelor.crm.mobile.homepages.customer.filter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.homepages.customer.CustomerSortRole
import com.cylelor.crm.mobile.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.crm.mobile.homepages.customer.filter.adapter.AdapterCustomerFilter
import com.cylelor.crm.mobile.homepages.customer.filter.module.MultiFilterModule
import com.cylelor.crm.mobile.homepages.customer.filter.view.CustomerFilterDateView
import com.cylelor.crm.mobile.homepages.customer.filter.view.CustomerFilterGridView
import com.cylelor.crm.mobile.homepages.customer.filter.view.CustomerFilterInputView
import com.cylelor.crm.mobile.homepages.customer.filter.view.CustomerFilterPopupWindow
import com.cylelor.crm.mobile.networks.models.Batch
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.calnonex.slothrestme.SlothGson

import java.net.URLEncoder

/**
 * Holds no state of its own; all state lives in the popup, DTO or module list passed to each call.
 */
object CustomerFilterFactory {

    /**
     * Hands the edited DTO back to the caller; both buttons in createFilterMulti pass the same
     * instance they mutated.
     */
    class ClickCallBackBlock(var searchDTO: CustomerSearchDTO)

    /**
     * Carries the very list given to showMulti, whose entries confirm has just updated in place.
     */
    class ConfirmCallBack(val result: List<MultiFilterModule>)

    /**
     * Carries no data; by the time it is sent, every module has already been reset.
     */
    class CancelCallBack

    /**
     * 单个选择集合筛选
     */
    fun createFilterSingle(context: Context): View {
        // Inflated with a null parent, so the XML root's layout_ attributes are not applied; the
        // show methods set popup width and height instead.
        val view = LayoutInflater.from(context).inflate(R.layout.view_customer_filter_single, null)
        return view
    }

    /**
     * 单个筛选
     */
    fun showSingleFilter(popupWindow: CustomerFilterPopupWindow,
                         context: Context,
                         data: LinkedHashMap<String, String>,
                         default: String,
                         listener: (AdapterCustomerFilter.CustomerFilterClickCallback) -> Unit) {
        // Each call inflates a new view and adapter and replaces the popup's previous content.
        val view = createFilterSingle(context)
        popupWindow.contentView = view
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        //点击外部消失
        popupWindow.isFocusable = true
        //进入退出的动画
        popupWindow.animationStyle = R.style.PopupWindowTheme
        val recyclerView = view.findViewById<RecyclerView>(R.id.customer_filter_rv)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val mAdapter = AdapterCustomerFilter()
        recyclerView.adapter = mAdapter
        // The listener's receiver exposes title and view; they are copied into a new
        // CustomerFilterClickCallback, forwarded, and then the popup closes.
        mAdapter.setOnClickListener {
            listener.invoke(AdapterCustomerFilter.CustomerFilterClickCallback(this.title, this.view))
            popupWindow.dismiss()
        }
        // Data is loaded only after the click listener is attached.
        mAdapter.setData(data, default)
    }

    /**
     * 多个筛选
     */
    fun showMultiFilter(popupWindow: CustomerFilterPopupWindow,
                        context: Context,
                        searchDTO: CustomerSearchDTO,
                        parent: View,
                        batch: Batch?,
                        cancelClick: (ClickCallBackBlock) -> Unit,
                        confirmClick: (ClickCallBackBlock) -> Unit) {
        // The buttons and dto.bch are set up before the sections below are filled with the DTO's
        // current values, so reopening shows the last applied choices.
        val view = createFilterMulti(context, searchDTO, batch, cancelClick, confirmClick)
        popupWindow.contentView = view
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        //点击外部消失
        popupWindow.isFocusable = true
        //进入退出的动画
        popupWindow.animationStyle = R.style.PopupWindowTheme
        // Each lookup uses !!, so a CustomerSortRole.filter key that does not match the string
        // resource text in the current locale throws NullPointerException.
        view.findViewById<CustomerFilterGridView>(R.id.customer_user_filter_dt).setData(CustomerSortRole.filter[context.getString(R.string.customer_filter_recognition)]!!, searchDTO.selectFilterDt)
        view.findViewById<CustomerFilterGridView>(R.id.customer_user_filter_ph).setData(CustomerSortRole.filter[context.getString(R.string.customer_filter_crm_rank)]!!, searchDTO.selectFilterPh)
        view.findViewById<CustomerFilterInputView>(R.id.customer_user_filter_fzsz).setData(CustomerSortRole.filter[context.getString(R.string.customer_filter_money_in)]!!, searchDTO.fzStart, searchDTO.fzEnd)
        view.findViewById<CustomerFilterInputView>(R.id.customer_user_filter_qtsz).setData(CustomerSortRole.filter[context.getString(R.string.customer_filter_money_out)]!!, searchDTO.otherStart, searchDTO.otherEnd)
        // The date section is the only one that also receives the parent view.
        view.findViewById<CustomerFilterDateView>(R.id.customer_user_filter_date).setData(CustomerSortRole.filter[context.getString(R.string.customer_filter_date)]!!, parent, searchDTO.serviceStart, searchDTO.serviceEnd)
    }

    /**
     * Data-driven variant: each module is both the source of initial values and the target of
     * results.
     */
    fun showMulti(context: Context,
                  popupWindow: CustomerFilterPopupWindow,
                  parent: View,
                  data: List<MultiFilterModule>,
                  confirm: (ConfirmCallBack) -> Unit,
                  cancel: (CancelCallBack) -> Unit) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_customer_filter_multi_normal, null)
        val root = view.findViewById<LinearLayout>(R.id.root)
        val confirmBtn = view.findViewById<AppCompatTextView>(R.id.customer_user_filter_commit_normal)
        val cancelBtn = view.findViewById<AppCompatTextView>(R.id.customer_user_filter_cancel_normal)
        // For each module a title row is added, then one control picked by viewType (0 grid, 1
        // input, 2 date); any other value adds only the title. For example, modules [grid "A",
        // date "B"] yield four children: title A, grid, title B, date.
        for (filter in data) {
            val titleView = LayoutInflater.from(context).inflate(R.layout.view_filter_item_title, null)
            // The safe call leaves the row untitled if the inflated layout has no view with that
            // id.
            titleView.findViewById<AppCompatTextView>(com.weldera.itolib.R.id.tv_title)?.text = filter.title
            root.addView(titleView)
            when (filter.viewType) {
                //0 Grid
                0 -> {
                    val gridView = CustomerFilterGridView(context)
                    gridView.setData(filter.map, filter.select)
                    // The title is the tag confirm uses to find this control again; with two
                    // modules of the same title, findViewWithTag returns the first match for both.
                    gridView.tag = filter.title
                    root.addView(gridView)
                }
                //1 Input
                1 -> {
                    val inputView = CustomerFilterInputView(context)
                    inputView.setData(filter.map, filter.start, filter.end)
                    inputView.tag = filter.title
                    root.addView(inputView)
                }

                //2 Date
                2 -> {
                    val dataView = CustomerFilterDateView(context)
                    dataView.setData(filter.map, parent, filter.start, filter.end)
                    dataView.tag = filter.title
                    root.addView(dataView)
                }
            }
        }
        popupWindow.contentView = view
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        //点击外部消失
        popupWindow.isFocusable = true
        //进入退出的动画
        popupWindow.animationStyle = R.style.PopupWindowTheme

        // Reads each control back into its module, passes the list on, closes the popup and
        // reports the click to SensorsData tracking.
        confirmBtn.setOnClickListener {
            for (filter in data) {
                when (filter.viewType) {
                //0 Grid
                    0 -> {
                        val gridView = root.findViewWithTag<CustomerFilterGridView>(filter.title)
                        filter.select = gridView.selectItems
                    }
                    //1 Input
                    1 -> {
                        val inputView = root.findViewWithTag<CustomerFilterInputView>(filter.title)
                        filter.start = inputView.startValue
                        filter.end = inputView.endValue
                    }
                    //2 Date
                    2 -> {
                        val dataView = root.findViewWithTag<CustomerFilterDateView>(filter.title)
                        filter.start = dataView.startDate
                        filter.end = dataView.endDate
                    }
                }
            }
            confirm.invoke(ConfirmCallBack(data))
            popupWindow.dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // Ignores the controls and empties every module's selection and range, so the next
        // showMulti with this list opens cleared; the callback does not carry the list, so the
        // caller must keep it.
        cancelBtn.setOnClickListener {
            for (filter in data) {
                filter.select.clear()
                filter.end = ""
                filter.start = ""
            }
            cancel.invoke(CancelCallBack())
            popupWindow.dismiss()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    /**
     * 多个选择集合筛选
     */
    fun createFilterMulti(context: Context,
                          dto: CustomerSearchDTO,
                          batch: Batch?,
                          cancelClick: (ClickCallBackBlock) -> Unit,
                          confirmClick: (ClickCallBackBlock) -> Unit): View {
        val view = LayoutInflater.from(context).inflate(R.layout.view_customer_filter_multi, null)
        dto.bch = Batch.copy(batch)
        // Cancel wipes every filter field in the DTO; unlike the other paths, neither button here
        // dismisses the popup, so the callbacks must.
        view.findViewById<View>(R.id.customer_user_filter_cancel).setOnClickListener { it ->
            dto.selectFilterDt.clear()
            dto.selectFilterPh.clear()
            dto.fzStart = ""
            dto.fzEnd = ""
            dto.otherStart = ""
            dto.otherEnd = ""
            dto.serviceStart = ""
            dto.serviceEnd = ""
            // Only cancel sets pageIndex to -1; confirm resets nextPageIndex alone, so a pageIndex
            // of 3 stays 3 after confirm but becomes -1 after cancel.
            dto.pageIndex = -1
            dto.nextPageIndex = 1
            dto.bch?.eventId = "customerFiltration"
            // The JSON is URL-encoded, so {"filtration":"clear"} is sent as
            // %7B%22filtration%22%3A%22clear%22%7D; the ?. skips this when dto.bch is null.
            dto.bch?.reqContent = URLEncoder.encode(SlothGson.toJson(mapOf("filtration" to "clear")), "utf8")
            cancelClick(ClickCallBackBlock(dto))
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        view.findViewById<View>(R.id.customer_user_filter_commit).setOnClickListener { it ->
            dto.selectFilterDt.clear()
            // Clearing and then putAll fills the DTO's existing maps instead of pointing them at
            // the grid's selection object.
            dto.selectFilterDt.putAll(view.findViewById<CustomerFilterGridView>(R.id.customer_user_filter_dt).selectItems)
            dto.selectFilterPh.clear()
            dto.selectFilterPh.putAll(view.findViewById<CustomerFilterGridView>(R.id.customer_user_filter_ph).selectItems)
            // Several findViewById calls per control look up the same view; only the read values
            // matter.
            dto.fzStart = view.findViewById<CustomerFilterInputView>(R.id.customer_user_filter_fzsz).startValue
            dto.fzEnd = view.findViewById<CustomerFilterInputView>(R.id.customer_user_filter_fzsz).endValue
            dto.otherStart = view.findViewById<CustomerFilterInputView>(R.id.customer_user_filter_qtsz).startValue
            dto.otherEnd = view.findViewById<CustomerFilterInputView>(R.id.customer_user_filter_qtsz).endValue
            dto.serviceStart = view.findViewById<CustomerFilterDateView>(R.id.customer_user_filter_date).startDate
            dto.serviceEnd = view.findViewById<CustomerFilterDateView>(R.id.customer_user_filter_date).endDate
            dto.nextPageIndex = 1
            dto.bch?.eventId = "customerFiltration"
            // A linked map keeps the JSON keys in this order; note that its key names (outStart,
            // dateStart) differ from the DTO field names.
            val map = linkedMapOf<String, Any?>()
            map["dt"] = dto.selectFilterDt
            map["ph"] = dto.selectFilterPh
            map["fzStart"] = dto.fzStart
            map["fzEnd"] = dto.fzEnd
            map["outStart"] = dto.otherStart
            map["outEnd"] = dto.otherEnd
            map["dateStart"] = dto.serviceStart
            map["dateEnd"] = dto.serviceEnd
            // The payload is built after the DTO fields are written, so it matches what
            // confirmClick receives.
            dto.bch?.reqContent = URLEncoder.encode(SlothGson.toJson(map), "utf8")
            confirmClick(ClickCallBackBlock(dto))
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        // Returned unattached; showMultiFilter installs it as the popup content.
        return view
    }
}
