/*
 * Drives the home screen: it binds itself to the view on creation, builds the tab fragments, opens
 * a pending redirect on start, keeps the message badge current and runs the update dialog flow.
 * Server calls go through SlothRequest. Marking a message type read posts HomeTabbarRefreshEvent
 * on the default EventBus, so its subscribers can refresh the tab bar.
 */
package com.cylelor.dafang.home

import android.content.Context
import android.os.Handler
import com.cylelor.dafang.baseutils.BaseTabFragment
import com.cylelor.dafang.events.HomeTabbarRefreshEvent
import com.cylelor.dafang.features.WebViewFragment
import com.cylelor.dafang.homepages.customer.TabCustomerFragment
import com.cylelor.dafang.homepages.customer.TabCustomerPresenter
import com.cylelor.dafang.homepages.message.TabMessageFragment
import com.cylelor.dafang.homepages.message.TabMessagePresenter
import com.cylelor.dafang.homepages.mine.TabMyFragment
import com.cylelor.dafang.homepages.mine.TabMyPresenter
import com.cylelor.dafang.homepages.work.TabWorkFragment
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.responses.RespReadMessage
import com.cylelor.dafang.networks.responses.RespUnreadMessageCount
import com.cylelor.dafang.persistent.MyPreference
import com.cylelor.dafang.utils.RouterUtil
import com.cylelor.dafang.utils.SystemUtil
import com.cylelor.dafang.widget.ProgressDialog
import com.cylelor.dafang.widget.UpdateDialog
import com.cylelor.dafang.widget.tabbar.HomeTabBar
import com.calnonex.koala.eventhub.EventBus
import com.calnonex.slothrestme.SlothRequest
import com.calnonex.slothrestme.SlothString

class HomePresenter(private val context: Context, private val view: HomeContract.View) : HomeContract.Presenter {

    init {
        // Binding in init gives the view its presenter as soon as this object exists, before start
        // runs.
        view.setPresenter(this)
    }

    override fun start() {
        redirectToDest()
    }

    /**
     * The tabs by the path of their tab-bar URI, in tab order, each with its presenter.
     */
    override fun getFragments(): Map<String, BaseTabFragment> {
        // A LinkedHashMap keeps insertion order, which becomes the order of the tabs; a plain
        // HashMap would not keep it.
        val each: MutableMap<String, BaseTabFragment> = LinkedHashMap()
        each["/tab/work"] = TabWorkFragment()
        // Three tabs get a presenter built with their fragment here; the work and web tabs are
        // created without one.
        each["/tab/customer"] = TabCustomerFragment().also { TabCustomerPresenter(it) }
        each["/tab/message"] = TabMessageFragment().also { TabMessagePresenter(it) }
        each["/tab/my"] = TabMyFragment().also { TabMyPresenter(it) }
        each["/web/dynamic"] = WebViewFragment()
        return each
    }

    /**
     * A target saved before the user reached home (a push, a deep link) is opened once, and a
     * push's message type is reported read.
     */
    override fun redirectToDest() {
        // With no saved URL it returns at once and leaves the saved params and type as they are.
        val url = MyPreference.redrectUrl ?: return
        // The read report is sent before navigating and is not waited for.
        MyPreference.redirectType?.let { postReadedMessage(it) }
        RouterUtil.go(url, context, MyPreference.redirectParams)
        // All three fields are cleared together, so the params or type of this target never carry
        // over to the next one.
        MyPreference.redrectUrl = null
        MyPreference.redirectParams = null
        MyPreference.redirectType = null
    }

    /**
     * The message tab's badge: the server's unread count plus the adviser chats' unread count.
     */
    override fun queryUnreadMessageCount(tabBar: HomeTabBar, investNum: Int) {
        // A GET request; an error response leaves the badge as it was.
        SlothString.request(RestConstants.UNREAD_MESSAGE_COUNT)
                .onSuccess(RespUnreadMessageCount::class.java) { resp ->
                    if (resp.error()) return@onSuccess
                    // For example, a server count of 3 with investNum 2 shows 5.
                    tabBar.showMessageTips(resp.info + investNum)
                }
                .get()
    }

    override fun showUpdate(force: Boolean, content: String, url: String, handler: Handler) {
        val updateDialog = UpdateDialog(force)
        val progressDialog = ProgressDialog()
        // Neither dialog closes on a back press or an outside tap, only through its own code.
        updateDialog.isCancelable = false
        progressDialog.isCancelable = false
        updateDialog.setContent(content)
        updateDialog.setClickBlock {
            // A click does nothing unless the click block's download is true.
            if (download) {
                SystemUtil.downloadUpdateApk(url) {
                    // A progress of -1 closes the progress dialog, and any other value shows it
                    // and updates its text.
                    if (progress == -1) {
                        progressDialog.dismissAllowingStateLoss()
                    } else {
                        view.showDialog(progressDialog, "progressDialog")
                        // The text update is posted through the caller's handler and runs on that
                        // handler's thread.
                        handler.post { progressDialog.setContent(progress) }
                        // At 100 the progress dialog closes and view.installApk receives the
                        // downloaded file.
                        if (progress == 100) {
                            progressDialog.dismissAllowingStateLoss()
                            view.installApk(file)
                        }
                    }
                }
            }
        }
        view.showDialog(updateDialog, "updateDialog")
    }

    override fun postReadedMessage(type: String) {
        // Sends a PATCH whose JSON body is {"msgType": type}. On success the response is ignored
        // and the refresh event goes out on the default bus, which delivers it on the main thread.
        SlothRequest.patch(SlothString.request(RestConstants.READ_MESSAGE).jsonObject(mapOf("msgType" to type))
                .onSuccess(RespReadMessage::class.java) { _, _ ->
                    EventBus.default.post(HomeTabbarRefreshEvent())
                })
    }
}
