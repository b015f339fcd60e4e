/*
 * Builds the row models for the "my" tab from the saved user and loads salary and integral data
 * into the view. Construction registers the presenter with its view. buildMyModule then assembles
 * the whole list, hands it over with setData and starts both requests. Each request reports a
 * non-error result through a fill method and its completion through onRequestSalaryComplete. The
 * view also calls queryIntegral alone on later resumes.
 */
package com.cylelor.crm.mobile.homepages.mine

import android.content.Context
import com.cylelor.crm.mobile.MyApp
import com.cylelor.crm.mobile.R
import com.cylelor.crm.mobile.extensions.color
import com.cylelor.crm.mobile.homepages.mine.model.ModelMineBase
import com.cylelor.crm.mobile.homepages.mine.model.ModelMineCard
import com.cylelor.crm.mobile.homepages.mine.model.ModelMineItem
import com.cylelor.crm.mobile.homepages.mine.model.ModelMinePromote
import com.cylelor.crm.mobile.homepages.mine.model.ModelMineSplit
import com.cylelor.crm.mobile.homepages.mine.model.ModelMineTitle
import com.cylelor.crm.mobile.networks.RestConstants
import com.cylelor.crm.mobile.networks.models.MyInfoItem
import com.cylelor.crm.mobile.persistent.SavedUser
import com.cylelor.crm.mobile.networks.responses.RespMineIntegral
import com.cylelor.crm.mobile.networks.responses.RespMineSalary
import com.calnonex.slothrestme.SlothString

class TabMyPresenter(private val mView: TabMyContract.View) : TabMyContract.Presenter {

    init {
        mView.setPresenter(this)
    }

    override fun buildMyModule(context: Context) {
        // With no saved user, nothing is shown and no request is sent.
        val saveLogin = SavedUser.get() ?: return

        val items = mutableListOf<ModelMineBase>()
        // 个人信息
        saveLogin.info?.let { info ->
            items.add(ModelMineCard(info, null))
            // The work-card row is added only together with the profile card and only when
            // cardOpen is non-empty, so it lands at index 1 right after the card.
            if (info.cardOpen.isNotEmpty()) {
                items.add(ModelMinePromote(
                        MyInfoItem().apply {
                            title = context.getString(R.string.mine_work_card)
                            module = "my_module_zymp"
                            direct = RestConstants.businessCard(title)
                        },
                        null
                ))
            }
        }
        saveLogin.mine.forEachIndexed { i, item ->
            items.add(ModelMineItem(item))
            // Thin indented dividers go between menu items but not after the last one. For
            // example, three items give item, split, item, split, item, followed by the dimen_10
            // gap below.
            if (i< saveLogin.mine.size - 1){
                items.add(ModelMineSplit(
                        height = context.resources.getDimension(R.dimen.dimen_1px).toInt(),
                        marginStart = context.resources.getDimension(R.dimen.dimen_52).toInt(),
                        backgroundColor = MyApp.instance.color(R.color.color_E5E5E5)
                ))
            }
        }
        // With no menu items no gap is added, so the About row follows the card rows directly.
        if(saveLogin.mine.isNotEmpty()){
            items.add(ModelMineSplit(
                    height = context.resources.getDimension(R.dimen.dimen_10).toInt(),
                    backgroundColor = MyApp.instance.color(R.color.color_F5F5F6)
            ))
        }
        // 关于
        items.add(ModelMineItem(
                MyInfoItem().apply {
                    title = context.getString(R.string.mine_work_about)
                    module = "my_module_about"
                    direct = RestConstants.nativeModuleURL("/modules/cylelor/about")
                }
        ))
        items.add(ModelMineSplit(
                height = context.resources.getDimension(R.dimen.dimen_1px).toInt(),
                marginStart = context.resources.getDimension(R.dimen.dimen_52).toInt(),
                backgroundColor = MyApp.instance.color(R.color.color_E5E5E5)
        ))
        // 设置
        items.add(ModelMineItem(
                MyInfoItem().apply {
                    title = context.getString(R.string.mine_work_setting)
                    module = "my_module_setting"
                    direct = RestConstants.nativeModuleURL("/modules/cylelor/setting")
                }
        ))
        items.add(ModelMineSplit(
                height = context.resources.getDimension(R.dimen.dimen_10).toInt(),
                backgroundColor = MyApp.instance.color(R.color.color_F5F5F6)
        ))
        // The logout row is a title model, followed by a tall dimen_100 filler.
        items.add(ModelMineTitle(title = context.getString(R.string.logout)))
        items.add(ModelMineSplit(
                height = context.resources.getDimension(R.dimen.dimen_100).toInt(),
                backgroundColor = MyApp.instance.color(R.color.color_F5F5F6)
        ))

        // The list is shown before either request runs. Salary and integral data arrive later
        // through fillSalary and fillIntegral.
        mView.setData(items)
        requestSalary()
        queryIntegral()
    }

    override fun requestSalary() {
        SlothString.request(RestConstants.MINE_SALARY)
                .onSuccess(RespMineSalary::class.java) { t ->
                    if (!t.error()) {
                        mView.fillSalary(t)
                    }
                }
                .onCompleted {
                    mView.onRequestSalaryComplete()
                }
                .get()
    }

    override fun queryIntegral() {
        SlothString.request(RestConstants.MINE_INTEGRAL_POINT)
                .onSuccess(RespMineIntegral::class.java) { t ->
                    if (!t.error()) {
                        mView.fillIntegral(t.info)
                    }
                }
                .onCompleted {
                    // Shares the completion callback with requestSalary, so the view recomputes
                    // its header offset after either request finishes.
                    mView.onRequestSalaryComplete()
                }
                .get()
    }


    override fun start() {
    }

}
