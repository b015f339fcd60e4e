/*
 * Row model for the user card, carrying the user info shown.
 */
package com.cylelor.dafang.homepages.mine

import com.cylelor.dafang.networks.models.UserInfo

class ModelMineCard(
    val userInfo: UserInfo
):ModelMineBase(){
    override fun getType()=MINE_CARD
}
