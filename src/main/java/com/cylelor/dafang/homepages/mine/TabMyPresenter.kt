/*
 * Builds the flat row list for the "Mine" tab from the saved user and hands it to the view. It
 * then sends the salary and integral requests that fill data into those rows. The list order is:
 * profile card, optional business-card promote row, the user's own menu items with thin dividers,
 * about, settings, logout and a tall bottom spacer. Both request chains forward successful,
 * non-error responses to the view. Both also call onRequestSalaryComplete when they finish, so the
 * view hears about completion twice per build.
 */
package com.cylelor.dafang.homepages.mine

import android.content.Context
import com.cylelor.dafang.MyApp
import com.cylelor.dafang.R
import com.cylelor.dafang.extensions.color
import com.cylelor.dafang.homepages.mine.model.ModelMineCard
import com.cylelor.dafang.homepages.mine.model.ModelMineItem
import com.cylelor.dafang.homepages.mine.model.ModelMinePromote
import com.cylelor.dafang.homepages.mine.model.ModelMineSplit
import com.cylelor.dafang.homepages.mine.model.ModelMineTitle
import com.cylelor.dafang.homepages.mine.model.ModelMineBase
import com.cylelor.dafang.networks.RestConstants
import com.cylelor.dafang.networks.models.MyInfoItem
import com.cylelor.dafang.networks.responses.RespMineIntegral
import com.cylelor.dafang.networks.responses.RespMineSalary
import com.cylelor.dafang.persistent.SavedUser
import com.calnonex.slothrestme.SlothString

class TabMyPresenter(view: TabMyContract.View): TabMyContract.Presenter {

    private val mView: TabMyContract.View = view

    override fun buildMyModule(context: Context) {
        // With no saved user, nothing is shown and no request is sent.
        val user = SavedUser.get() ?: return
        val data = mutableListOf<ModelMineBase>()
        // If info is null, neither the card row nor the promote row is added.
        user.info?.apply {
            data.add(ModelMineCard(this, null))
            // The promote row appears only when cardOpen is non-empty. Its target is derived from
            // the localized title.
            if (cardOpen.isNotEmpty()) {
                val item = MyInfoItem().apply {
                    title = context.getString(R.string.mine_work_card)
                    module = "my_module_zymp"
                    direct = RestConstants.businessCard(title)
                }
                data.add(ModelMinePromote(item, null))
            }
        }
        // Dividers go only between items. For three items the rows are item, split, item, split,
        // item: two thin dividers and none after the last.
        user.mine.forEachIndexed { index, item ->
            data.add(ModelMineItem(item))
            if (index < user.mine.size - 1) {
                data.add(
                    ModelMineSplit(
                        height = context.resources.getDimension(R.dimen.dimen_1px).toInt(),
                        marginLeft = context.resources.getDimension(R.dimen.dimen_52).toInt(),
                        color = MyApp.instance.color(R.color.color_E5E5E5)
                    )
                )
            }
        }
        // 分割
        if (user.mine.isNotEmpty()) {
            // This 10-unit gap closes the user's section, so it is added only when that section
            // has rows.
            data.add(
                ModelMineSplit(
                    height = context.resources.getDimension(R.dimen.dimen_10).toInt(),
                    color = MyApp.instance.color(R.color.color_F5F5F6)
                )
            )
        }
        // 关于
        data.add(ModelMineItem(
            MyInfoItem().apply {
                title = context.getString(R.string.mine_work_about)
                module = "my_module_about"
                // About and settings always appear, whatever the user's menu holds.
                direct = RestConstants.nativeModuleURL("/modules/cylelor/about")
            }
        ))
        // 分割
        data.add(
            ModelMineSplit(
                height = context.resources.getDimension(R.dimen.dimen_1px).toInt(),
                marginLeft = context.resources.getDimension(R.dimen.dimen_52).toInt(),
                color = MyApp.instance.color(R.color.color_E5E5E5)
            )
        )
        // 设置
        data.add(ModelMineItem(
            MyInfoItem().apply {
                title = context.getString(R.string.mine_work_setting)
                module = "my_module_setting"
                direct = RestConstants.nativeModuleURL("/modules/cylelor/setting")
            }
        ))
        // 分割
        data.add(
            ModelMineSplit(
                height = context.resources.getDimension(R.dimen.dimen_10).toInt(),
                color = MyApp.instance.color(R.color.color_F5F5F6)
            )
        )
        // 登出
        data.add(ModelMineTitle(context.getString(R.string.logout)))
        // 分割
        data.add(
            ModelMineSplit(
                height = context.resources.getDimension(R.dimen.dimen_100).toInt(),
                color = MyApp.instance.color(R.color.color_F5F5F6)
            )
        )
        // Rows are set before the requests start, so fillSalary and fillIntegral find the adapter
        // populated and the row at position 1 can exist.
        mView.setData(data)
        requestSalary()
        queryIntegral()
    }

    override fun requestSalary() {
        SlothString.request(RestConstants.MINE_SALARY)
            .onSuccess(RespMineSalary::class.java) { resp: RespMineSalary ->
                if (resp.error()) return@onSuccess
                mView.fillSalary(resp)
            }
            .onCompleted {
                mView.onRequestSalaryComplete()
            }
            .get()
    }

    override fun queryIntegral() {
        SlothString.request(RestConstants.MINE_INTEGRAL_POINT)
            .onSuccess(RespMineIntegral::class.java) { resp: RespMineIntegral ->
                if (resp.error()) return@onSuccess
                mView.fillIntegral(resp.info)
            }
            .onCompleted {
                // Reports through the same completion hook as the salary request.
                mView.onRequestSalaryComplete()
            }
            .get()
    }

    override fun start() {

    }

    /**
     * Runs at construction and binds this presenter into the view before any view callback can
     * reach mPresenter.
     */
    init {
        mView.setPresenter(this)
    }
}
