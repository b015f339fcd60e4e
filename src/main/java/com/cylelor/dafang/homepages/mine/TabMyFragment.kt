/*
 * Shows the "Mine" home tab as a list driven by a TabMyPresenter, which hands itself to this
 * fragment through setPresenter when it is built. buildView asks the presenter to build the row
 * models, and the presenter pushes rows, salary and integral data back through setData, fillSalary
 * and fillIntegral. After each of those requests finishes, onRequestSalaryComplete passes a
 * vertical offset to isFirst. Later resumes query the integral again, and an ExitEvent
 * subscription lives only while the view exists.
 */
package com.cylelor.dafang.homepages.mine

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.baseutils.BaseTabFragment
import com.cylelor.dafang.events.ExitEvent
import com.cylelor.dafang.homepages.mine.adapter.AdapterMine
import com.cylelor.dafang.homepages.mine.model.ModelMineBase
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespMineIntegral
import com.cylelor.dafang.networks.responses.RespMineSalary
import com.cylelor.dafang.utils.RouterUtil
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.koala.eventhub.Subscription
import kotlinx.android.synthetic.main.fragment_tab_my.*
import kotlinx.android.synthetic.main.fragment_tab_my.view.*

/**
 * @Description 首页-我的
 */
class TabMyFragment: BaseTabFragment(), TabMyContract.View {
    // Cleared only by fillIntegral. While it is true, onResume skips the integral query, since
    // building the module already sends one.
    private var isFirstLoad: Boolean = true
    // Assigned by TabMyPresenter's init block, so a presenter must be built with this fragment
    // before any method here uses it.
    private lateinit var mPresenter: TabMyContract.Presenter
    val adapter = AdapterMine()
    companion object {
        const val MODULE = "/tab/my"
    }

    override fun setPresenter(presenter: TabMyContract.Presenter) {
        mPresenter = presenter
    }

    override fun onResume() {
        super.onResume()
        if (!isFirstLoad) {
            mPresenter.queryIntegral()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Below API 23 the content gets no top inset. From API 23 it is padded down by
        // statusBarHeight.
        val view = inflater.inflate(R.layout.fragment_tab_my, null)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            view.home_my.setPadding(0, 0, 0, 0)
        }else{
            view.home_my.setPadding(0, statusBarHeight, 0, 0)
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        mine_rv.layoutManager = LinearLayoutManager(view.context)
        mine_rv.adapter = adapter
        mine_litter_c.setOnClickListener {
            RouterUtil.go(RestConstants.notice())
        }
        // Paired with the unregister in onDestroyView, so each created view holds exactly one
        // registration.
        EventBus.getDefault().register(exitEvent)
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(exitEvent)
    }

    override fun buildView() {
        // Throws if the fragment is not attached to a context.
        mPresenter.buildMyModule(context!!)
    }

    override fun setData(data: List<ModelMineBase>) {
        adapter.setData(data)
    }

    override fun fillSalary(salary: RespMineSalary) {
        adapter.fillSalary(salary)
    }

    override fun onRequestSalaryComplete() {
        // Uses the top of the adapter row at position 1 as the offset, or dimen_64 when that row
        // is not laid out yet.
        val view = mine_rv?.layoutManager?.findViewByPosition(1)
        if (view != null) {
            isFirst(view.top)
        } else {
            isFirst(dimen(R.dimen.dimen_64))
        }
    }

    override fun fillIntegral(integral: RespMineIntegral.MineIntegral?) {
        // Cleared even when the response carries no info, so later resumes will query again.
        isFirstLoad = false
        if (integral != null) {
            adapter.fileIntegral(integral)
        }
    }

    override fun isDarkStatusBar(): Boolean {
        return true
    }

    override fun getFragmentTag(): String = MODULE

    // Shows the exit prompt only when the host activity is a BaseActivity; otherwise the event is
    // ignored.
    private val exitEvent = object : Subscription<ExitEvent>() {
        override fun handleMessage(event: ExitEvent) {
            (activity as? BaseActivity)?.showExit()
        }
    }
}
