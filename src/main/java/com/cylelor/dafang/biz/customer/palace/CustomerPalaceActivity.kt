/*
 * Shows a screen of horizontal lists driven by a presenter: a package strip, a menu bar, a group
 * list and a type grid. onCreate wires each list to its adapter and then asks the presenter for
 * packages; the presenter answers through the View callbacks (setPackageData, setMenuData,
 * setListData and the show methods). Picking a package sets needShowCoverage, rebuilds the menu
 * and requests that package's data. Picking a menu entry asks the presenter to re-sort using the
 * same flag. The menu and type lists scroll in step, and scrollTag records which of them the user
 * touched.
 */
package com.cylelor.dafang.biz.customer.palace

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.facade.annotation.Route
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.biz.customer.palace.adapter.AdapterPalaceGroup
import com.cylelor.dafang.biz.customer.palace.adapter.AdapterPalaceMenu
import com.cylelor.dafang.biz.customer.palace.adapter.AdapterPalacePackage
import com.cylelor.dafang.biz.customer.palace.adapter.AdapterPalaceType
import com.cylelor.dafang.biz.customer.palace.module.ModulePalaceGroup
import com.cylelor.dafang.biz.customer.palace.module.ModulePalaceMenu
import com.cylelor.dafang.biz.customer.palace.module.ModulePalacePackage
import com.cylelor.dafang.biz.customer.palace.module.ModulePalaceType
import com.cylelor.dafang.networks.models.Batch
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.analysis.AnalyzeScene
import com.cylelor.dafang.utils.analysis.AnalyzeUtils
import kotlinx.android.synthetic.main.activity_customer_palace.*

@Route(path = RouterUtil.ROUTER_ACTIVITY_CUSTOMER_PALACE)
@AnalyzeScene("/modules/customer/twelveGrid")
class CustomerPalaceActivity : BaseActivity(), CustomerPalaceContract.View {


    // True when the selected package's code is one of the three checked in initPackage; it is
    // passed to every presenter call that builds the menu or loads or sorts data. It starts false,
    // matching the first buildMenuData(false).
    private var needShowCoverage = false


    override fun setPresenter(presenter: CustomerPalaceContract.Presenter) {
        mPresenter = presenter
    }


    // Assigned only in setPresenter; lateinit makes any earlier read throw
    // UninitializedPropertyAccessException, and initMenu reads it, so it must be set before the
    // init calls run.
    private lateinit var mPresenter: CustomerPalaceContract.Presenter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_palace)
        // The instance is not kept here; the mPresenter calls that follow depend on setPresenter
        // having been called by this point.
        CustomerPalacePresenter(this)

        customer_palace_back.setOnClickListener {
            finish()
        }

        ll_update.setOnClickListener {
            showMessage(
                getString(R.string.notice),
                getString(R.string.customer_palace_notice)
            )
        }

        // The adapters are property initializers, so they already exist here even though
        // adapterPackage is declared near the end of the class.
        initPackage()
        initMenu()
        initGroup()
        initType()
        initScroll()


        // Starts the load chain with the package list; later loads happen per package click.
        mPresenter.queryPalaceCustomerPackage()
    }

    /**
     * 初始化大类
     */
    private fun initPackage() {

        rv_palace_package.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        rv_palace_package.adapter = adapterPackage
        adapterPackage.setOnClickListener {
            // Clicking the package that is already selected returns at once, so no event is logged
            // and nothing reloads.
            if (item.isSelect) {
                return@setOnClickListener
            } else {
                // The event id is set on the result of Batch.copy, not on the batch from
                // getBatch(); nothing is logged when getBatch() returns null.
                getBatch()?.let { batch ->
                    Batch.copy(batch)?.apply {
                        eventId = "Customer061"
                    }.let { AnalyzeUtils.getInstance().onEvent(it) }
                }
            }
            // Recomputed only on a real selection change; a package with code "jjgx" sets it true,
            // while any other code, or null, sets it false.
            needShowCoverage =
                item.code == "6" || item.code == "1" || item.code == "jjgx"
            // Single selection: only entries whose code matches the clicked item stay selected,
            // and all others are cleared.
            adapterPackage.data.forEach { mcp ->
                if (mcp.code == item.code) {
                    mcp.isSelect = true
                } else {
                    mcp.isSelect = false
                }
            }
            adapterPackage.notifyDataSetChanged()
            resetMenu()
            // A null code is sent as an empty string.
            mPresenter.queryPalaceData(item.code ?: "", needShowCoverage)
        }

    }

    // Rebuilds the menu for the new flag, then selects the type-0 entry and drops any earlier menu
    // choice; the selection pass runs over whatever adapterMenu.data holds after buildMenuData
    // returns.
    private fun resetMenu() {
        mPresenter.buildMenuData(needShowCoverage)
        adapterMenu.data.forEach {
            it.isSelect = it.type == 0
        }
        adapterMenu.notifyDataSetChanged()
    }


    // Name of the list the user last touched, "type" or "menu"; it is empty until the first touch.
    private var scrollTag = ""

    /**
     * 滚动
     */
    private fun initScroll() {
        // The touch listeners only record the source list and return false, so the RecyclerView
        // still handles the gesture itself.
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
        rv_palace_type.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Mirrors type-list scrolling onto the menu list only when the user drove it. When
                // the menu listener scrolls this list, the tag is "menu", so nothing echoes back.
                when (scrollTag) {
                    "type" -> {
                        rv_palace_menu.scrollBy(dx, dy)
                    }
                }
            }
        })

        rv_palace_menu.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            /**
             * Callback method to be invoked when the RecyclerView has been scrolled. This will be
             * called after the scroll has completed.
             *
             *
             * This callback will also be called if visible item range changes after a layout
             * calculation. In that case, dx and dy will be 0.
             *
             * @param recyclerView The RecyclerView which scrolled.
             * @param dx           The amount of horizontal scroll.
             * @param dy           The amount of vertical scroll.
             */
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Mirrors in the other direction. A menu scroll of dx = 30 calls
                // rv_palace_type.scrollBy(30, 0); the type list's own onScrolled then sees tag
                // "menu" and does nothing, which stops a feedback loop.
                when (scrollTag) {
                    "menu" -> {
                        rv_palace_type.scrollBy(dx, dy)
                    }
                }
            }
        })

    }


    /**
     * 菜单列表
     */
    private val adapterMenu = AdapterPalaceMenu()
    /**
     * 初始化菜单
     */
    private fun initMenu() {
        rv_palace_menu.layoutManager = LinearLayoutManager(this)
            .apply {
                orientation = LinearLayoutManager.HORIZONTAL
            }
        rv_palace_menu.adapter = adapterMenu
        rv_palace_menu.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            }
        })
        adapterMenu.setOnItemClickListener {
            // Reselecting the current menu entry is ignored, as in the package strip.
            if (item.isSelect) {
                return@setOnItemClickListener
            } else {
                getBatch()?.let { batch ->
                    Batch.copy(batch)?.apply {
                        eventId = "Customer062"
                    }.let { AnalyzeUtils.getInstance().onEvent(it) }
                }
            }
            // Selection is matched by type, not by position.
            adapterMenu.data.forEach { mcp ->
                mcp.isSelect = mcp.type == item.type
            }
            adapterMenu.notifyDataSetChanged()
            // Sorting keeps the coverage flag of the current package.
            mPresenter.sortListBy(item.type, needShowCoverage)
        }
        //初始化菜单
        mPresenter.buildMenuData(false)
    }

    /**
     * 组列表
     */
    private val adapterGroup = AdapterPalaceGroup()
    /**
     * 初始化组
     */
    private fun initGroup() {

        rv_palace_group.layoutManager = LinearLayoutManager(this)
        rv_palace_group.adapter = adapterGroup
    }

    /**
     * 类型列表
     */
    private val adapterType = AdapterPalaceType()
    /**
     * 初始化类型
     */
    private fun initType() {

        rv_palace_type.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        rv_palace_type.adapter = adapterType
    }

    /**
     * 初始化菜单数据
     */
    override fun setMenuData(list: List<ModulePalaceMenu>) {
        adapterMenu.setDada(list)

    }



    /**
     * 初始化界面数据
     */
    override fun setListData(
        dataGroup: List<ModulePalaceGroup>,
        dataType: List<ModulePalaceType>
    ) {
        // If either list is empty, both adapters keep their previous content; no partial update is
        // made.
        if (dataGroup.isNullOrEmpty() || dataType.isNullOrEmpty()) {
            return
        }
        adapterGroup.setDada(dataGroup)
        adapterType.setData(dataType)

    }

    /**
     * 设置包数据状态
     */
    override fun setPackageData(data: List<ModulePalacePackage>) {
        // An empty package list leaves the strip unchanged instead of clearing it.
        if (data.isNullOrEmpty()) {
            return
        }
        adapterPackage.setData(data)

    }


    companion object {
        const val ASSET_ALL = 1

        const val NET_FUND = 2

        const val CLEAN_FARE_ALL = 3

        const val TRADE_SUM = 4

        const val INCOME_ALL = 5

        const val COVERAGE_GOLD_PRODUCTION = 6

        const val COVERAGE_CLOTHING_PRODUCTION = 7

        const val COVERAGE_SERVICE = 8

        const val CUSTOMER_NUMBER = 0

    }

    override fun showPackage(action: Boolean) {
        rv_palace_package.visibility = if (action) View.VISIBLE else View.GONE
    }

    /**
     * 围包列表
     */
    private val adapterPackage = AdapterPalacePackage()

    override fun showUpdateDate(updateDate: String) {
        tv_update_date.text = updateDate
    }

    override fun showLoadingAction(action: Boolean) {
        showLoading(action)
    }


    override fun showErrorAction(action: Boolean) {
        if (action) {
            // The retry action starts again from the package query, the same entry point onCreate
            // uses.
            showError(true, R.id.fl_root) {
                mPresenter.queryPalaceCustomerPackage()
            }
        } else {
            showError(false)
        }
    }

    override fun showNoDataAction() {
        showNoData(true, R.id.ll_palace_data)
    }

}
