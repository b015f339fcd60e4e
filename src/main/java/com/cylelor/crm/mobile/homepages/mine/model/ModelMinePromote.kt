/*
 * Promote row model reporting MINE_PROMOTE, with a replaceable point value.
 */
package com.cylelor.crm.mobile.homepages.mine.model

import com.cylelor.crm.mobile.networks.models.MyInfoItem

class ModelMinePromote(val item: MyInfoItem,var point:String?) : ModelMineBase() {
    override val type: Int
        get() = MINE_PROMOTE
}
