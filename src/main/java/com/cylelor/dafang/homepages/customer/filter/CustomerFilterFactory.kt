/*
 * Builds the content views for the customer-list filter popups and wires their buttons to caller
 * callbacks. createFilterMulti and showMultiFilter fill a fixed layout from a CustomerSearchDTO
 * and, on confirm or reset, write the result back into that same DTO along with a Batch request
 * whose reqContent is URL-encoded JSON. showSingleFilter fills a one-column list whose item click
 * is forwarded to the caller before the popup closes. showMulti builds its sections at runtime
 * from MultiFilterModule items, finds each section again by its title tag on commit, and updates
 * those same module objects in place. The show methods only configure the popup and never display
 * it, so the caller must show it afterwards.
 */
package com.cylelor.dafang.homepages.customer.filter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylelor.dafang.R
import com.cylelor.dafang.homepages.customer.CustomerSortRole
import com.cylelor.dafang.homepages.customer.bean.CustomerSearchDTO
import com.cylelor.dafang.homepages.customer.filter.adapter.AdapterCustomerFilter
import com.cylelor.dafang.homepages.customer.filter.module.MultiFilterModule
import com.cylelor.dafang.homepages.customer.filter.view.CustomerFilterDateView
import com.cylelor.dafang.homepages.customer.filter.view.CustomerFilterGridView
import com.cylelor.dafang.homepages.customer.filter.view.CustomerFilterInputView
import com.cylelor.dafang.homepages.customer.filter.view.CustomerFilterPopupWindow
import com.cylelor.dafang.networks.models.Batch
import com.calnonex.slothrestme.SlothGson
import com.weldera.itolib.R as ItolibR

import java.net.URLEncoder
import java.util.LinkedHashMap

/**
 * Keeps no state of its own; all filter state lives in the DTO, module list and popup that callers
 * pass in.
 */
object CustomerFilterFactory {

    /**
     * Wraps the DTO handed to the confirm and reset callbacks; it holds the same dto instance
     * these listeners just changed.
     */
    class ClickCallBackBlock(var searchDTO: CustomerSearchDTO)

    /**
     * Inflates with a null parent, so the root's layout params are ignored until the popup hosts
     * the view. dto.bch is replaced at once, so the reset listener edits this copy rather than the
     * caller's batch.
     */
    fun createFilterMulti(context: Context,
                          dto: CustomerSearchDTO,
                          batch: Batch?,
                          cancelClick: (ClickCallBackBlock) -> Unit,
                          confirmClick: (ClickCallBackBlock) -> Unit): View {
        val filterView = LayoutInflater.from(context).inflate(R.layout.view_customer_filter_multi, null)
        dto.bch = Batch.copy(batch)
        val filterReset = filterView.findViewById<View>(R.id.customer_user_filter_cancel)
        /**
         * Reset clears every filter field, resets the paging counters and marks the request as a
         * clear event. The grid, input and date views are not touched, so they keep showing the
         * old values until they are filled again.
         */
        filterReset.setOnClickListener {
            //reset 筛选条件
            dto.selectFilterDt.clear()
            dto.selectFilterPh.clear()
            dto.fzStart = ""
            dto.fzEnd = ""
            dto.otherStart = ""
            dto.otherEnd = ""
            dto.serviceStart = ""
            dto.serviceEnd = ""
            //update 分页标志
            dto.pageIndex = -1
            dto.nextPageIndex = 1
            //设置请求参数
            dto.bch?.eventId = "customerFiltration"
            // The body is the JSON {"filtration":"clear"} URL-encoded, which gives
            // %7B%22filtration%22%3A%22clear%22%7D. With the safe call, a null bch means no
            // request content is set.
            dto.bch?.reqContent = URLEncoder.encode(SlothGson.toJson(mapOf("filtration" to "clear")), "utf8")
            //callback
            cancelClick.invoke(ClickCallBackBlock(dto))
        }
        val filterDetermine = filterView.findViewById<View>(R.id.customer_user_filter_commit)
        /**
         * Confirm copies the current UI state back into the DTO and builds the request from it.
         */
        filterDetermine.setOnClickListener {
            //确定 筛选条件
            dto.selectFilterDt.clear()
            // The map is cleared before putAll, so a key deselected in the grid does not survive
            // from an earlier confirm.
            dto.selectFilterDt.putAll(filterView
                    .findViewById<CustomerFilterGridView>(R.id.customer_user_filter_dt)
                    .selectItems)
            dto.selectFilterPh.clear()
            dto.selectFilterPh.putAll(filterView
                    .findViewById<CustomerFilterGridView>(R.id.customer_user_filter_ph)
                    .selectItems)
            // The same input view is looked up once for the start value and once for the end
            // value; the date view below works the same way.
            dto.fzStart = filterView
                    .findViewById<CustomerFilterInputView>(R.id.customer_user_filter_fzsz)
                    .startValue
            dto.fzEnd = filterView
                    .findViewById<CustomerFilterInputView>(R.id.customer_user_filter_fzsz)
                    .endValue
            dto.otherStart = filterView
                    .findViewById<CustomerFilterInputView>(R.id.customer_user_filter_qtsz)
                    .startValue
            dto.otherEnd = filterView
                    .findViewById<CustomerFilterInputView>(R.id.customer_user_filter_qtsz)
                    .endValue
            dto.serviceStart = filterView
                    .findViewById<CustomerFilterDateView>(R.id.customer_user_filter_date)
                    .startDate
            dto.serviceEnd = filterView
                    .findViewById<CustomerFilterDateView>(R.id.customer_user_filter_date)
                    .endDate
            //update 分页标志
            dto.nextPageIndex = 1
            //设置请求参数
            dto.bch = Batch.copy(batch)
            // dto.bch was just replaced with a fresh copy of batch, so the reset event set on an
            // earlier copy cannot leak into this request.
            dto.bch?.eventId = "customerFiltration"
            //提交 筛选信息
            val map = mutableMapOf<String, Any?>(
                    "dt" to dto.selectFilterDt,
                    "ph" to dto.selectFilterPh,
                    "fzStart" to dto.fzStart,
                    "fzEnd" to dto.fzEnd,
                    "outStart" to dto.otherStart,
                    "outEnd" to dto.otherEnd,
                    "dateStart" to dto.serviceStart,
                    "dateEnd" to dto.serviceEnd
            )
            // The JSON keys differ from the DTO field names: otherStart/otherEnd are sent as
            // outStart/outEnd and serviceStart/serviceEnd as dateStart/dateEnd.
            dto.bch?.reqContent = URLEncoder.encode(SlothGson.toJson(map), "utf8")

            //callback
            confirmClick.invoke(ClickCallBackBlock(dto))
        }
        /**
         * The view is returned unattached; showMultiFilter makes it the popup's content view.
         */
        return filterView
    }

    /**
     * Only inflates the list layout; showSingleFilter adds the adapter and click handling.
     */
    fun createFilterSingle(context: Context): View {
        val filterView = LayoutInflater.from(context).inflate(R.layout.view_customer_filter_single, null)
        return filterView
    }

    /**
     * listener has CustomerFilterClickCallback as its receiver, so callers read title and view
     * directly inside the lambda.
     */
    fun showSingleFilter(popupWindow: CustomerFilterPopupWindow,
                         context: Context,
                         data: LinkedHashMap<String, String>,
                         default: String,
                         listener: AdapterCustomerFilter.CustomerFilterClickCallback.() -> Unit) {
        val view = CustomerFilterFactory.createFilterSingle(context)

        // Full width, content height and focusable, so the popup takes key input such as back
        // presses.
        popupWindow.contentView = view
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.isFocusable = true                                     //获取焦点
        popupWindow.animationStyle = R.style.PopupWindowTheme


        val rv: RecyclerView = view.findViewById(R.id.customer_filter_rv)
        rv.layoutManager = LinearLayoutManager(context)
        val adapter = AdapterCustomerFilter()
        rv.adapter = adapter
        // Inside this block, this is the adapter's callback; its title and view are wrapped in a
        // new callback, and then the popup is dismissed.
        adapter.setOnClickListener {
            listener.invoke(AdapterCustomerFilter.CustomerFilterClickCallback(this.title, this.view))
            popupWindow.dismiss()
        }

        // Data is set after the listener is attached; default is passed to the adapter together
        // with the entries.
        adapter.setData(data, default)
    }

    /**
     * Reuses createFilterMulti, then fills each section with options looked up in
     * CustomerSortRole.filter under localized string keys, plus the DTO's current values, so
     * reopening shows earlier choices.
     */
    fun showMultiFilter(popupWindow: CustomerFilterPopupWindow,
                        context: Context,
                        searchDTO: CustomerSearchDTO,
                        parent: View,
                        batch: Batch?,
                        cancelClick: (ClickCallBackBlock) -> Unit,
                        confirmClick: (ClickCallBackBlock) -> Unit) {
        //获取视图
        val view = CustomerFilterFactory.createFilterMulti(context, searchDTO, batch, cancelClick, confirmClick)

        popupWindow.contentView = view
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.isFocusable = true                                     //获取焦点
        popupWindow.animationStyle = R.style.PopupWindowTheme

        //初始化 UI
        view.findViewById<CustomerFilterGridView>(R.id.customer_user_filter_dt)
                .setData(CustomerSortRole.filter.get(context.getString(R.string.customer_filter_recognition)), searchDTO.selectFilterDt)
        view.findViewById<CustomerFilterGridView>(R.id.customer_user_filter_ph)
                .setData(CustomerSortRole.filter.get(context.getString(R.string.customer_filter_crm_rank)), searchDTO.selectFilterPh)
        view.findViewById<CustomerFilterInputView>(R.id.customer_user_filter_fzsz)
                .setData(CustomerSortRole.filter.get(context.getString(R.string.customer_filter_money_in)), searchDTO.fzStart, searchDTO.fzEnd)
        view.findViewById<CustomerFilterInputView>(R.id.customer_user_filter_qtsz)
                .setData(CustomerSortRole.filter.get(context.getString(R.string.customer_filter_money_out)), searchDTO.otherStart, searchDTO.otherEnd)
        view.findViewById<CustomerFilterDateView>(R.id.customer_user_filter_date)
                .setData(CustomerSortRole.filter.get(context.getString(R.string.customer_filter_date)), parent, searchDTO.serviceStart, searchDTO.serviceEnd)
    }

    /**
     * result is the same list passed to showMulti, with its items updated in place.
     */
    class ConfirmCallBack(val result: MutableList<MultiFilterModule>)
    /**
     * Carries no data; the cleared module list already holds the reset state.
     */
    class CancelCallBack()
    /**
     * A generic form of the multi filter, where each MultiFilterModule decides which kind of
     * section is built.
     */
    fun showMulti(context: Context,
                  popupWindow: CustomerFilterPopupWindow,
                  parent: View,
                  data: MutableList<MultiFilterModule>,
                  confirm: ConfirmCallBack.() -> Unit,
                  cancel: (CancelCallBack) -> Unit) {
        val view = LayoutInflater.from(context).inflate(R.layout.view_customer_filter_multi_normal, null)
        val root = view.findViewById<LinearLayout>(R.id.root)
        val commit = view.findViewById<AppCompatTextView>(R.id.customer_user_filter_commit_normal)
        val cancelView = view.findViewById<AppCompatTextView>(R.id.customer_user_filter_cancel_normal)

        /**
         * Each module adds a title row and then one view for its viewType. Any other viewType gets
         * only the title, and commit also skips it.
         */
        data.forEach { item ->
            val child = LayoutInflater.from(context).inflate(R.layout.view_filter_item_title, null)
            // tv_title comes from the library's R; the safe call skips the text if the layout
            // lacks that id.
            val tvTitle = child.findViewById<AppCompatTextView>(ItolibR.id.tv_title)
            tvTitle?.text = item.title
            root.addView(child)
            // 0: grid, 1: input range, 2: date range
            when (item.viewType) {
                0 -> {
                    val gridView = CustomerFilterGridView(context)
                    gridView.setData(item.map, item.select)
                    // The tag is the module title so commit can find this view again; with
                    // duplicate titles, findViewWithTag returns the first match, so later sections
                    // would be read from the wrong view.
                    gridView.tag = item.title
                    root.addView(gridView)
                }
                1 -> {
                    val inputView = CustomerFilterInputView(context)
                    inputView.setData(item.map, item.start, item.end)
                    inputView.tag = item.title
                    root.addView(inputView)
                }
                2 -> {
                    val dateView = CustomerFilterDateView(context)
                    dateView.setData(item.map, parent, item.start, item.end)
                    dateView.tag = item.title
                    root.addView(dateView)
                }
            }
        }
        popupWindow.contentView = view
        popupWindow.width = ViewGroup.LayoutParams.MATCH_PARENT
        popupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        popupWindow.isFocusable = true                                     //获取焦点
        popupWindow.animationStyle = R.style.PopupWindowTheme

        /**
         * Commit writes each section's current values back into its module, invokes confirm with
         * the same list and closes the popup.
         */
        commit.setOnClickListener {
            data.forEach { item ->
                when (item.viewType) {
                    0 -> {
                        val dt = root.findViewWithTag<CustomerFilterGridView>(item.title)
                        item.select = dt.selectItems
                    }
                    1 -> {
                        val fz = root.findViewWithTag<CustomerFilterInputView>(item.title)
                        item.start = fz.startValue
                        item.end = fz.endValue
                    }
                    2 -> {
                        val date = root.findViewWithTag<CustomerFilterDateView>(item.title)
                        item.start = date.startDate
                        item.end = date.endDate
                    }
                }
            }

            confirm.invoke(ConfirmCallBack(data))
            popupWindow.dismiss()
        }
        /**
         * Cancel clears the selection and both range bounds of every module, invokes cancel and
         * closes the popup.
         */
        cancelView.setOnClickListener {
            data.forEach { item ->
                item.select.clear()
                item.start = ""
                item.end = ""
            }
            cancel.invoke(CancelCallBack())
            popupWindow.dismiss()
        }
    }
}
