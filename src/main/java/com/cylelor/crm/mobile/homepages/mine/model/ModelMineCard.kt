/*
 * Card row model reporting MINE_CARD, with a level that can be replaced later.
 */
package com.cylelor.crm.mobile.homepages.mine.model

import com.cylelor.crm.mobile.networks.models.UserInfo

class ModelMineCard(val userInfo: UserInfo,var level:String?) : ModelMineBase()   {
    override val type: Int
        get() = MINE_CARD
}
