/*
 * Shows a non-cancellable dialog that lists new-stock and new-bond entries under title rows, with
 * a button that closes it and routes to a stored destination. Callers pass entries through
 * showData and the destination through setConfirm. The adapter is created with the object, so data
 * can be given before or after the view is built. Both buttons close the dialog through
 * DialogManager by TAG.
 */
package com.cylelor.dafang.widget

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

import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.color
import com.cylelor.dafang.homepages.customer.NewStockDialog.NewStockRecycleViewAdapter
import com.cylelor.dafang.networks.models.TodayNewStock
import com.cylelor.dafang.utils.DialogManager
import com.cylelor.dafang.utils.RouterUtil

class TodayNewStockDialog : DialogFragment() {

    private var root: View? = null

    private var rvList: RecyclerView? = null

    private var lookMore: Button? = null

    private val data: MutableList<TodayNewStock> = mutableListOf()

    private var ivCancel: RelativeLayout? = null

    /**
     * Route passed to RouterUtil.go when the look-more button is tapped; it stays empty until
     * setConfirm is called.
     */
    private var direction: String = ""

    /**
     * Created eagerly so showData can fill it even before onCreateView attaches it to the list.
     */
    private var adapter: NewStockRecycleViewAdapter = NewStockRecycleViewAdapter()

    companion object {
        // Key that DialogManager uses to find this dialog; both click handlers dismiss by it.
        const val TAG = "newStockDialog"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        root = inflater.inflate(R.layout.widget_view_dialog_today_new_stock, null, false)
        dialog?.apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            window?.apply {
                requestFeature(Window.FEATURE_NO_TITLE)
                this@TodayNewStockDialog.context?.apply {
                    if (resources != null) {
                        val color = color(R.color.color_TRANSPARENT)
                        setBackgroundDrawable(ColorDrawable(color))
                    }
                }
                // Views are found and wired only when the dialog and its window both exist,
                // because this call sits inside both apply blocks.
                initView()
            }
        }
        return root
    }

    private fun initView() {
        root?.apply {
            rvList = findViewById(R.id.rv_new_stock)
            lookMore = findViewById(R.id.btn_look_more)
            ivCancel = findViewById(R.id.iv_cancel)
            rvList?.apply {
                layoutManager = LinearLayoutManager(this@TodayNewStockDialog.context)
                adapter = this@TodayNewStockDialog.adapter
            }
            lookMore?.apply {
                setOnClickListener {
                    DialogManager.dismiss(TAG)
                    RouterUtil.go(direction, this@TodayNewStockDialog.context)
                }
            }
            ivCancel?.apply {
                setOnClickListener {
                    DialogManager.dismiss(TAG)
                }
            }
        }
    }

    /**
     * Replaces the held entries as a whole, then gives the adapter the regrouped list.
     */
    fun showData(list: List<TodayNewStock>) {
        data.clear()
        data.addAll(list)
        adapter.setData(assembleData(data))
    }

    /**
     * Builds a flat list of title rows (moduleType 0) and entry rows (moduleType 1). For input
     * types ["1","0","1"] the result is the new-stock title, the "0" entry, the new-bond title,
     * then both "1" entries. Entries of any other type are dropped, an empty group gets no title,
     * and the input entries are changed in place when their moduleType is set.
     */
    private fun assembleData(list: List<TodayNewStock>): List<TodayNewStock> {
        val newStockList = list.filter { it.type == "0" }
        val creditDebtList = list.filter { it.type == "1" }
        val result = mutableListOf<TodayNewStock>()
        if (newStockList.isNotEmpty()) {
            val plainTitle = TodayNewStock().apply {
                moduleType = 0
                content = "今日新股"
            }
            result.add(plainTitle)
            newStockList.forEach { newStock ->
                newStock.moduleType = 1
                result.add(newStock)
            }
        }
        if (creditDebtList.isNotEmpty()) {
            val plainTitle = TodayNewStock().apply {
                moduleType = 0
                content = "今日新债"
            }
            result.add(plainTitle)
            creditDebtList.forEach { newStock ->
                newStock.moduleType = 1
                result.add(newStock)
            }
        }
        return result
    }

    fun setConfirm(direction: String) {
        this.direction = direction
    }
}
