/*
 * Row model reporting MINE_ITEM that wraps one MyInfoItem.
 */
package com.cylelor.crm.mobile.homepages.mine.model

import com.cylelor.crm.mobile.networks.models.MyInfoItem

class ModelMineItem(val item: MyInfoItem) : ModelMineBase() {
    override val type: Int
        get() = MINE_ITEM
}
