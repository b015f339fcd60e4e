/*
 * Promote row pairing an info item with points filled later.
 */
package com.cylelor.dafang.homepages.mine.model

import com.cylelor.dafang.networks.models.MyInfoItem

class ModelMinePromote(val item: MyInfoItem, var point: String?) :
    ModelMineBase() {
    override val type: Int
        get() = MINE_PROMOTE
}
