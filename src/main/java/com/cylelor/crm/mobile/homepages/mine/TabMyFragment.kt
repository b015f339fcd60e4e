/*
 * Shows the "my" tab as a vertical list whose rows come from TabMyContract.Presenter and reach
 * AdapterMine through setData, fillSalary and fillIntegral. The presenter assigns itself through
 * setPresenter, so it must exist before buildView or onResume use mPresenter. While the view
 * exists, the fragment also listens for ExitEvent on the default EventBus. It registers in
 * onViewCreated and unregisters in onDestroyView.
 */
package com.cylelor.crm.mobile.homepages.mine

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.baseutils.BaseActivity
import com.cylelor.crm.mobile.baseutils.BaseTabFragment
import com.cylelor.crm.mobile.events.ExitEvent
import com.cylelor.crm.mobile.homepages.mine.adapter.AdapterMine
import com.cylelor.crm.mobile.homepages.mine.model.ModelMineBase
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.responses.RespMineIntegral
import com.cylelor.crm.mobile.networks.responses.RespMineSalary
import com.cylelor.crm.mobile.utils.RouterUtil
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.koala.eventhub.Subscription
import kotlinx.android.synthetic.main.fragment_tab_my.view.*

class TabMyFragment : BaseTabFragment(), TabMyContract.View {

    companion object {
        /**
         * Returned by getFragmentTag as this fragment's tag.
         */
        const val MODULE = "/tab/my"
    }

    private lateinit var mPresenter: TabMyContract.Presenter

    val adapter = AdapterMine()

    // Stays true until a non-error integral response reaches fillIntegral. Until then onResume
    // skips querying, because buildMyModule already queries once.
    private var isFirstLoad = true

    override fun setPresenter(presenter: TabMyContract.Presenter) {
        mPresenter = presenter
    }

    override fun onResume() {
        super.onResume()
        if (!isFirstLoad) {
            mPresenter.queryIntegral()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?{
        val root =  inflater.inflate(R.layout.fragment_tab_my,null)
        // Below API 23 the header gets no top padding. From 23 on, it is pushed down by the status
        // bar height.
        if (Build.VERSION.SDK_INT< 23) {
            root.home_my.setPadding(0,0,0,0)
        } else {
            root.home_my.setPadding(0, getStatusBarHeight(), 0, 0)
        }
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().mine_rv.layoutManager = LinearLayoutManager(view.context)
        requireView().mine_rv.adapter = adapter
        requireView().mine_litter_c.setOnClickListener {
            RouterUtil.go(RestConstants.notice())
        }
        // Paired with the unregister in onDestroyView, so each view lifetime holds one
        // subscription.
        EventBus.default.register(exitEvent)
        super.onViewCreated(view,savedInstanceState)
    }

    private val exitEvent= object: Subscription<ExitEvent>(){
        override fun handleMessage(event: ExitEvent) {
            (activity as? BaseActivity)?.showExit()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.default.unregister(exitEvent)
    }

    override fun buildView() {
        mPresenter.buildMyModule(requireContext())
    }

    override fun setData(data: List<ModelMineBase>) {
        adapter.setData(data)
    }

    override fun fillSalary(salary: RespMineSalary) {
        adapter.fillSalary(salary)
    }

    override fun onRequestSalaryComplete() {
        val root = view ?: return
        // Position 1 is the row after the profile card: the work-card row when present, otherwise
        // the first menu item. Its top offset goes to isFirst, and dimen_64 is used when that row
        // is not laid out. Both the salary and the integral requests end here.
        val topView = root.mine_rv?.layoutManager?.findViewByPosition(1)
        if (topView != null) {
            isFirst(topView.top)
        }else {
            isFirst(dimen(R.dimen.dimen_64))
        }
    }

    override fun fillIntegral(integral: RespMineIntegral.MineIntegral?) {
        // Cleared even when info is null, so every later onResume re-queries the integral.
        this.isFirstLoad = false
        integral?.let { adapter.fileIntegral(it) }
    }

    override fun getFragmentTag(): String = MODULE

    override fun isDarkStatusBar(): Boolean {
        return true
    }
}
