/*
 * Card row holding the user info and a level filled later.
 */
package com.cylelor.dafang.homepages.mine.model

import com.cylelor.dafang.networks.models.UserInfo

class ModelMineCard(val userInfo: UserInfo, var level: String?) : ModelMineBase() {
    override val type: Int
        get() = MINE_CARD
}
