/*
 * Shows a customer grid screen: a horizontal package strip, a horizontal menu of sort columns, a
 * vertical group list and a horizontal type grid whose scrolling is mirrored with the menu.
 * mPresenter is lateinit and only assigned in setPresenter, so it must be set during the
 * CustomerPalacePresenter(this) call before any init method or query runs. Picking a package marks
 * it selected, rebuilds the menu with the customer-number column selected, and requests that
 * package's data. Picking a menu column re-sorts. Results come back through the View callbacks
 * that fill the adapters or show the loading, error and no-data states.
 */
package com.cylelor.crm.mobile.biz.customer.palace

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.biz.customer.palace.adapter.AdapterPalaceGroup
import com.cylelor.crm.mobile.biz.customer.palace.adapter.AdapterPalaceMenu
import com.cylelor.crm.mobile.biz.customer.palace.adapter.AdapterPalacePackage
import com.cylelor.crm.mobile.biz.customer.palace.adapter.AdapterPalaceType
import com.cylelor.crm.mobile.biz.customer.palace.module.ModulePalaceGroup
import com.cylelor.crm.mobile.biz.customer.palace.module.ModulePalaceMenu
import com.cylelor.crm.mobile.biz.customer.palace.module.ModulePalacePackage
import com.cylelor.crm.mobile.biz.customer.palace.module.ModulePalaceType
import com.cylelor.crm.mobile.networks.models.Batch
import com.cylelor.crm.mobile.utils.analysis.AnalyzeScene
import com.cylelor.crm.mobile.utils.analysis.AnalyzeUtils
import kotlinx.android.synthetic.main.activity_customer_palace.*

/**
 * 客户管理-宫格
 */

@AnalyzeScene("/modules/customer/twelveGrid")
class CustomerPalaceActivity : BaseActivity(), CustomerPalaceContract.View {

    private lateinit var mPresenter: CustomerPalaceContract.Presenter
    private val adapterMenu = AdapterPalaceMenu()
    private val adapterGroup = AdapterPalaceGroup()
    private val adapterType = AdapterPalaceType()
    private val adapterPackage = AdapterPalacePackage()
    // True only when the selected package code is "6", "1" or "jjgx". It is passed to every later
    // presenter call so that menu building, sorting and querying agree on the same package.
    private var needShowCoverage = false
    // Holds "type" or "menu" for whichever list was touched last, so that only that list forwards
    // its scroll. While it is still empty, neither list forwards.
    private var scrollTag = ""

    override fun setPresenter(presenter: CustomerPalaceContract.Presenter) {
        this.mPresenter = presenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_palace)
        // The instance is not stored here; the calls below depend on it having already reached
        // setPresenter.
        CustomerPalacePresenter(this)
        customer_palace_back.setOnClickListener {
            finish()
        }
        ll_update.setOnClickListener {
            showMessage(getString(R.string.notice), getString(R.string.customer_palace_notice))
        }
        // The adapters are attached before the first query. initMenu also calls
        // mPresenter.buildMenuData(false), so this order is needed.
        initPackage()
        initMenu()
        initGroup()
        initType()
        initScroll()
        // This initial package load is repeated by the retry action in showErrorAction.
        mPresenter.queryPalaceCustomerPackage()
    }

    private fun initPackage() {
        rv_palace_package.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        rv_palace_package.adapter = adapterPackage
        adapterPackage.setOnClickListener {
            // Clicking the package that is already selected does nothing, so no reload or
            // analytics event happens.
            if (it.item.isSelect) return@setOnClickListener
            // The event is skipped when getBatch() returns null. It is sent on the result of
            // Batch.copy with eventId set to "Customer061".
            getBatch()?.let { batch ->
                AnalyzeUtils.getInstance().onEvent(Batch.copy(batch)?.apply { eventId = "Customer061" })
            }
            // For example, code "jjgx" gives true, while code "2" or a null code gives false.
            needShowCoverage = it.item.code == "6" || it.item.code == "1" || it.item.code == "jjgx"
            // Single selection: only items whose code equals the clicked code stay selected.
            adapterPackage.data.forEach { packageItem ->
                packageItem.isSelect = packageItem.code == it.item.code
            }
            adapterPackage.notifyDataSetChanged()
            // The menu is reset before the query so its columns match the new coverage flag. A
            // null code is sent as "".
            resetMenu()
            mPresenter.queryPalaceData(it.item.code ?: "", needShowCoverage)
        }
    }

    /**
     * 重置 menu 状态
     */
    private fun resetMenu() {
        mPresenter.buildMenuData(needShowCoverage)
        // This acts on whatever adapterMenu.data holds after buildMenuData, and selects only items
        // of type CUSTOMER_NUMBER.
        adapterMenu.data.forEach {
            it.isSelect = it.type == CUSTOMER_NUMBER
        }
        adapterMenu.notifyDataSetChanged()
    }

    private fun initScroll() {
        // The listener returns false so the RecyclerView still handles the gesture itself; it only
        // records which list the user is dragging.
        rv_palace_type.setOnTouchListener { v, event ->
            if (event != null) {
                scrollTag = "type"
            }
            false
        }
        rv_palace_menu.setOnTouchListener { v, event ->
            if (event != null) {
                scrollTag = "menu"
            }
            false
        }
        // The tag check stops a loop: scrollBy on the menu fires the menu's onScrolled, which
        // would otherwise scroll this list back.
        rv_palace_type.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (scrollTag == "type") {
                    rv_palace_menu.scrollBy(dx, dy)
                }
            }
        })
        rv_palace_menu.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (scrollTag == "menu") {
                    rv_palace_type.scrollBy(dx, dy)
                }
            }
        })
    }

    private fun initMenu() {
        rv_palace_menu.layoutManager =
            LinearLayoutManager(this).apply { orientation = LinearLayoutManager.HORIZONTAL }
        rv_palace_menu.adapter = adapterMenu
        rv_palace_menu.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // 不做处理
            }
        })
        adapterMenu.setOnItemClickListener {
            // Same guard as for packages: reselecting the current column is ignored.
            if (it.item.isSelect) return@setOnItemClickListener
            getBatch()?.let { batch ->
                AnalyzeUtils.getInstance().onEvent(Batch.copy(batch)?.apply { eventId = "Customer062" })
            }
            adapterMenu.data.forEach { menu ->
                menu.isSelect = menu.type == it.item.type
            }
            adapterMenu.notifyDataSetChanged()
            // item.type is compared against the companion constants, for example CUSTOMER_NUMBER =
            // 0.
            mPresenter.sortListBy(it.item.type, needShowCoverage)
        }
        // The first menu is built without coverage, before any package has been chosen.
        mPresenter.buildMenuData(false)
    }

    private fun initGroup() {
        rv_palace_group.layoutManager = LinearLayoutManager(this)
        rv_palace_group.adapter = adapterGroup
    }

    private fun initType() {
        rv_palace_type.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        rv_palace_type.adapter = adapterType
    }

    override fun setMenuData(list: List<ModulePalaceMenu>) {
        adapterMenu.setDada(list)
    }

    override fun setListData(
        dataGroup: List<ModulePalaceGroup>,
        dataType: List<ModulePalaceType>
    ) {
        // The adapters are updated only when both lists are non-empty; otherwise the previously
        // shown rows stay.
        if (dataGroup.isNotEmpty() && dataType.isNotEmpty()) {
            adapterGroup.setDada(dataGroup)
            adapterType.setData(dataType)
        }
    }

    override fun setPackageData(data: List<ModulePalacePackage>) {
        // An empty result leaves the current package strip unchanged.
        if (data.isEmpty()) return
        adapterPackage.setData(data)
    }

    override fun showPackage(action: Boolean) {
        rv_palace_package.visibility = if (action) View.VISIBLE else View.GONE
    }

    override fun showUpdateDate(updateDate: String) {
        tv_update_date.text = updateDate
    }

    override fun showLoadingAction(action: Boolean) {
        showLoading(action)
    }

    override fun showErrorAction(action: Boolean) {
        if (action) {
            // The error view is placed in fl_root, and its retry repeats the package query.
            showError(true, R.id.fl_root) {
                mPresenter.queryPalaceCustomerPackage()
            }
        } else {
            showError(false)
        }
    }

    override fun showNoDataAction() {
        // The no-data view covers ll_palace_data; nothing in this class hides it again.
        showNoData(true, R.id.ll_palace_data)
    }


    // These are the menu column type ids matched against ModulePalaceMenu.type. CUSTOMER_NUMBER is
    // the column selected after each package change.
    companion object {
        const val CUSTOMER_NUMBER = 0
        const val ASSET_ALL = 1
        const val NET_FUND = 2
        const val CLEAN_FARE_ALL = 3
        const val TRADE_SUM = 4
        const val INCOME_ALL = 5
        const val COVERAGE_GOLD_PRODUCTION = 6
        const val COVERAGE_CLOTHING_PRODUCTION = 7
        const val COVERAGE_SERVICE = 8
    }
}
