package com.cylelor.dafang.homepages.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseTabFragment
import com.cylelor.dafang.homepages.message.adapter.AdapterMessageGroup
import com.cylelor.dafang.homepages.message.bean.MessageGroupItem
import com.cylelor.dafang.widget.MySwipeRefreshLayout

/**
 * @Description 首页-消息: the message groups, fetched by TabMessageContract.Presenter.
 */
class TabMessageFragment : BaseTabFragment(), TabMessageContract.View {
    private lateinit var mPresenter: TabMessageContract.Presenter
    private val adapter = AdapterMessageGroup()

    companion object {
        const val MODULE = "/tab/message"
    }

    override fun setPresenter(presenter: TabMessageContract.Presenter) {
        mPresenter = presenter
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_tab_message, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.message_rv).layoutManager = LinearLayoutManager(view.context)
        view.findViewById<RecyclerView>(R.id.message_rv).adapter = adapter
        view.findViewById<MySwipeRefreshLayout>(R.id.message_refresh).setOnRefreshListener { mPresenter.fetchMessage() }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun buildView() {
        showLoading(true)
        mPresenter.fetchMessage()
    }

    override fun adapterSetData(data: MutableList<MessageGroupItem>) {
        showNoData(false, R.id.message_error)
        adapter.setData(data)
    }

    override fun adapterShowNoData() {
        adapter.setData(mutableListOf())
        showNoData(true, R.id.message_error)
    }

    // The request's completion comes on a background thread.
    override fun onRequestComplete() {
        view?.post {
            showLoading(false)
            view?.findViewById<MySwipeRefreshLayout>(R.id.message_refresh)?.isRefreshing = false
        }
    }

    override fun showErrorEvent(show: Boolean, resId: Int) {
        showError(show, resId) { buildView() }
    }

    override fun getFragmentTag(): String = MODULE
}
