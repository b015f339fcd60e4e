/*
 * Menu row model whose item's salary fillSalary may overwrite later.
 */
package com.cylelor.dafang.homepages.mine

import com.cylelor.dafang.networks.models.MyInfoItem

class ModelMineItem(
    val item:MyInfoItem
):ModelMineBase(){
    override fun getType()=MINE_ITEM
}
