/*
 * Displays today's list of TodayNewStock entries in a non-cancelable dialog. The entries are split
 * into two sections, each under a header row, and rendered by a RecyclerView adapter. The adapter
 * exists from construction, so showData can fill it before or after the view is created. The view
 * is attached to the adapter in initView. The "look more" button routes to the destination given
 * by setConfirm. Both buttons close the dialog through DialogManager using TAG instead of calling
 * dismiss() directly.
 */
package com.cylelor.crm.mobile.widget

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.RelativeLayout
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.extensions.color
import com.cylelor.crm.mobile.homepages.customer.NewStockDialog.NewStockRecycleViewAdapter
import com.cylelor.crm.mobile.networks.models.TodayNewStock
import com.cylelor.crm.mobile.utils.DialogManager
import com.cylelor.crm.mobile.utils.RouterUtil
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.autotrack.aop.FragmentTrackHelper

class TodayNewStockDialog : DialogFragment() {

    companion object {
        /**
         * Tag passed to DialogManager.dismiss by both buttons.
         */
        const val TAG = "newStockDialog"
    }


    private var root: View? = null
    /**
     * Route target for the "look more" button. It stays empty until setConfirm is called and is
     * read at click time.
     */
    private var direction: String = ""
    private var rvList: RecyclerView? = null
    private var lookMore: Button? = null
    private var ivCancel: RelativeLayout? = null
    /**
     * Created eagerly so that showData works even before onCreateView.
     */
    private var adapter: NewStockRecycleViewAdapter = NewStockRecycleViewAdapter()

    /**
     * Holds the items from the latest showData call. It is cleared on each call, so lists are
     * never merged.
     */
    private val data = ArrayList<TodayNewStock>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated before the dialog checks so a view is always returned. On either early return
        // initView is skipped, and the list and buttons are left unbound.
        root = inflater.inflate(R.layout.widget_view_dialog_today_new_stock, null, false)
        val dialog = dialog ?: return root
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        val window = dialog.window ?: return root
        // Must come before any content is set on the window.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        context?.run {
            resources?.let {
                val color = color(R.color.color_TRANSPARENT)
                window.setBackgroundDrawable(ColorDrawable(color))
            }
        }

        initView()
        return root
    }

    private fun initView() {
        root?.run {
            rvList = findViewById(R.id.rv_new_stock)
            lookMore = findViewById(R.id.btn_look_more)
            ivCancel = findViewById(R.id.iv_cancel)

            rvList?.run {
                layoutManager = LinearLayoutManager(this@TodayNewStockDialog.context)
                adapter = this@TodayNewStockDialog.adapter
            }

            lookMore?.setOnClickListener {
                // The dialog is dismissed before navigating, and navigation uses the direction
                // held at the moment of the tap.
                DialogManager.dismiss(TAG)
                RouterUtil.go(direction, this@TodayNewStockDialog.context)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }

            ivCancel?.setOnClickListener {
                DialogManager.dismiss(TAG)
                SensorsDataAutoTrackHelper.trackViewOnClick(it)
            }
        }
    }

    /**
     * Each call replaces the adapter contents with a freshly sectioned copy of the list.
     */
    fun showData(list: List<TodayNewStock>) {
        data.clear()
        data.addAll(list)
        adapter.setData(assembleData(data))
    }

    // Groups new stocks and new bonds, each preceded by a header item
    private fun assembleData(list: List<TodayNewStock>): List<TodayNewStock> {
        // Entries with type "0" form the first section and "1" the second. Any other type is
        // dropped. For example, [A:"0", B:"1", C:"0"] becomes [header, A, C, header, B].
        val stockList = list.filter { it.type == "0" }
        val bondList = list.filter { it.type == "1" }

        val temList = ArrayList<TodayNewStock>()

        if (stockList.isNotEmpty()) {
            // A section's header row is a blank TodayNewStock with moduleType 0 and the title as
            // content. It is added only when that section has entries, so an empty input yields an
            // empty list.
            temList.add(TodayNewStock().apply {
                moduleType = 0
                content = "今日新股"
            })
            // apply changes the caller's objects in place and marks them as item rows with
            // moduleType 1.
            temList.addAll(stockList.map { item -> item.apply { moduleType = 1 } })
        }

        if (bondList.isNotEmpty()) {
            temList.add(TodayNewStock().apply {
                moduleType = 0
                content = "今日新债"
            })
            temList.addAll(bondList.map { item -> item.apply { moduleType = 1 } })
        }

        return temList
    }

    fun setConfirm(direction: String) {
        this.direction = direction
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        FragmentTrackHelper.trackOnHiddenChanged(this, hidden)
    }

    override fun onPause() {
        super.onPause()
        FragmentTrackHelper.trackFragmentPause(this)
    }

    override fun onResume() {
        super.onResume()
        FragmentTrackHelper.trackFragmentResume(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        FragmentTrackHelper.onFragmentViewCreated(this, view, savedInstanceState)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        FragmentTrackHelper.trackFragmentSetUserVisibleHint(this, isVisibleToUser)
    }
}
