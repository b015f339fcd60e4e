/*
 * Defines the contract between the home screen and its presenter. The view shows dialogs and
 * installs an APK from a file path. The presenter handles redirection, read and unread message
 * counts, update prompts and the tab fragments.
 */
package com.cylelor.crm.mobile.home

import android.os.Handler
import androidx.fragment.app.DialogFragment
import com.cylelor.crm.mobile.baseutils.BasePresenter
import com.cylelor.crm.mobile.baseutils.BaseTabFragment
import com.cylelor.crm.mobile.baseutils.BaseView
import com.cylelor.crm.mobile.widget.tabbar.HomeTabBar

interface HomeContract {
    interface View: BaseView<Presenter> {
        fun showDialog(dialogFragment: DialogFragment, tag: String)
        fun installApk(path: String)
    }

    interface Presenter: BasePresenter {
        fun redirectToDest()
        fun postReadedMessage(type: String?)
        fun queryUnreadMessageCount(tabBar: HomeTabBar?, investNum: Int)
        fun showUpdate(force: Boolean,content: String?, url: String?, handler : Handler)
        fun getFragments(): Map<String, BaseTabFragment>
    }
}
