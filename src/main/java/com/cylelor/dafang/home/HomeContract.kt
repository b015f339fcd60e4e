/*
 * Defines the contract between the home screen's view and presenter. The view installs an APK from
 * a path and shows dialogs under a tag. The presenter supplies tab fragments keyed by string,
 * redirects to a destination, counts unread messages for the tab bar, shows update prompts and
 * marks messages read by type.
 */
package com.cylelor.dafang.home

import android.os.Handler
import androidx.fragment.app.DialogFragment
import com.cylelor.dafang.baseutils.BasePresenter
import com.cylelor.dafang.baseutils.BaseTabFragment
import com.cylelor.dafang.baseutils.BaseView
import com.cylelor.dafang.widget.tabbar.HomeTabBar

interface HomeContract {
    interface View : BaseView<BasePresenter> {
        fun installApk(path: String)
        fun showDialog(dialogFragment: DialogFragment, tag: String)
    }

    interface Presenter : BasePresenter {
        fun getFragments(): Map<String, BaseTabFragment>
        fun redirectToDest()
        fun queryUnreadMessageCount(tabBar: HomeTabBar, investNum: Int)
        fun showUpdate(force: Boolean, content: String, url: String, handler: Handler)
        fun postReadedMessage(type:String)
    }
}
