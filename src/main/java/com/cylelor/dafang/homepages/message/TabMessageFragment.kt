/*
 * Shows the message tab. The presenter fetches the groups and calls back adapterSetData or
 * adapterShowNoData, and each of these replaces the adapter's rows and then asks both IM utilities
 * for chat data again. Their answers come back as EventBus events, which the five subscriptions
 * handle on the main thread by patching the chat rows into the adapter. The subscriptions are
 * registered in onViewCreated and unregistered in onDestroyView, so they only reach the adapter
 * while a view exists. Showing the tab again, or pulling to refresh, fetches the groups again.
 */
package com.cylelor.dafang.homepages.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.cylelor.dafang.R
import com.cylelor.dafang.baseutils.BaseActivity
import com.cylelor.dafang.baseutils.BaseTabFragment
import com.cylelor.dafang.biz.message.investim.IMInvestUtil
import com.cylelor.dafang.biz.message.investim.InvestAllUnreadCountEvent
import com.cylelor.dafang.biz.message.investim.InvestGetSessionListEvent
import com.cylelor.dafang.homepages.message.adapter.AdapterMessageGroup
import com.cylelor.dafang.homepages.message.bean.MessageGroupItem
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.SystemUtil
import com.cylelor.dafang.utils.im.IMUtil
import com.cylelor.dafang.utils.im.SnatchEvent
import com.cylelor.dafang.utils.im.SnatchedEvent
import com.cylelor.dafang.utils.im.UnSnatchedEvent
import com.cylelor.dafang.widget.MySwipeRefreshLayout
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.koala.eventhub.Subscription
import com.calnonex.slothrestme.SlothGson

/**
 * @Description 首页-消息: the message groups, fetched by TabMessageContract.Presenter, with the
 * chat rows of the two IM engines: the latest own conversation, the open orders and the adviser
 * session with its unread count (also added to the tab's badge).
 */
class TabMessageFragment : BaseTabFragment(), TabMessageContract.View {
    /**
     * Must be set through setPresenter before onViewCreated or buildView runs, because reading an
     * unset lateinit throws.
     */
    private lateinit var mPresenter: TabMessageContract.Presenter
    /**
     * Created with the fragment, not with its view, so a re-created view gets the same adapter and
     * its rows.
     */
    private val adapter = AdapterMessageGroup()

    companion object {
        // The key this tab has in HomePresenter.getFragments, also returned as the fragment tag.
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
        // Pull-to-refresh fetches the groups again, and the spinner is stopped in
        // onRequestComplete.
        view.findViewById<MySwipeRefreshLayout>(R.id.message_refresh).setOnRefreshListener { mPresenter.fetchMessage() }
        // Paired with the unregister in onDestroyView; because EventBus uses addIfAbsent,
        // registering twice never delivers an event twice.
        subscriptions.forEach { EventBus.default.register(it) }
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // From here on no event reaches the adapter for this view, including deliveries already
        // queued on the main looper.
        subscriptions.forEach { EventBus.default.unregister(it) }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Only becoming visible triggers a fetch; hiding does nothing.
        if (!hidden) mPresenter.fetchMessage()
    }

    // setData replaces every row, so the chat rows are asked for again after it.
    private fun fetchChats() {
        IMUtil.getSnatchedOrder()
        IMUtil.getUnSnatchedOrder()
        IMInvestUtil.getSessionList()
    }

    private val snatchedSubscription = object : Subscription<SnatchedEvent>() {
        override fun handleMessage(event: SnatchedEvent) {
            // A null orderInfo leaves the row as it is; otherwise only the first order, or null
            // for an empty list, goes to diffSnatched.
            event.orderInfo?.let { adapter.diffSnatched(it.list.firstOrNull()) }
        }
    }

    private val unSnatchedSubscription = object : Subscription<UnSnatchedEvent>() {
        override fun handleMessage(event: UnSnatchedEvent) {
            // Unlike the snatched case, the whole list is handed to the adapter.
            adapter.addUnSnatched(event.orderInfo.list)
        }
    }

    // An order grabbed on this tab opens its chat, as the conversation list does (it answers while it is in front).
    private val snatchSubscription = object : Subscription<SnatchEvent>() {
        override fun handleMessage(event: SnatchEvent) {
            // Skipped unless this fragment is resumed, so only the screen in front reacts to the
            // grab.
            if (!isResumed) return
            (activity as? BaseActivity)?.showLoading(false)
            // With a null orderInfo only the loading indicator is hidden and nothing opens.
            event.orderInfo?.let { info ->
                info.message?.let { SystemUtil.showToast(it) }
                // The chat page receives its title and id as one JSON object string.
                RouterUtil.go(RestConstants.nativeModuleURL("/modules/chat/detail"), context,
                    SlothGson.toJson(hashMapOf("title" to event.title, "id" to event.id)))
            }
        }
    }

    private val investSessionSubscription = object : Subscription<InvestGetSessionListEvent>() {
        override fun handleMessage(event: InvestGetSessionListEvent) {
            // A null list leaves the row as it is; otherwise the first session, or null when the
            // list is empty, goes to diffInvent.
            event.list?.let { adapter.diffInvent(it.firstOrNull()) }
        }
    }

    private val investUnreadSubscription = object : Subscription<InvestAllUnreadCountEvent>() {
        override fun handleMessage(event: InvestAllUnreadCountEvent) {
            // A failed count leaves the row's count untouched, and a null count on success is
            // passed as "0".
            if (!event.success) return
            adapter.setInvestCount(event.count ?: "0")
        }
    }

    /**
     * All five subscriptions are registered and unregistered through this list, so a new
     * subscription must be added here to receive events.
     */
    private val subscriptions = listOf(snatchedSubscription, unSnatchedSubscription, snatchSubscription, investSessionSubscription, investUnreadSubscription)

    override fun buildView() {
        // The loading indicator shown here is hidden again in onRequestComplete.
        showLoading(true)
        mPresenter.fetchMessage()
    }

    override fun adapterSetData(data: MutableList<MessageGroupItem>) {
        // The no-data view is hidden before the rows are replaced; the chat rows are then fetched
        // again.
        showNoData(false, R.id.message_error)
        adapter.setData(data)
        fetchChats()
    }

    override fun adapterShowNoData() {
        // Clears every row but still asks for the chats, so the chat rows can come back even when
        // there are no groups.
        adapter.setData(mutableListOf())
        showNoData(true, R.id.message_error)
        fetchChats()
    }

    // The request's completion comes on a background thread.
    override fun onRequestComplete() {
        // view?.post does nothing once the view is gone; otherwise the block runs on the main
        // thread.
        view?.post {
            showLoading(false)
            // Checked again for null, since the view may be destroyed before the posted block
            // runs.
            view?.findViewById<MySwipeRefreshLayout>(R.id.message_refresh)?.isRefreshing = false
        }
    }

    override fun showErrorEvent(show: Boolean, resId: Int) {
        // The retry action rebuilds the tab through buildView, which shows loading and fetches
        // again.
        showError(show, resId) { buildView() }
    }

    override fun getFragmentTag(): String = MODULE
}
